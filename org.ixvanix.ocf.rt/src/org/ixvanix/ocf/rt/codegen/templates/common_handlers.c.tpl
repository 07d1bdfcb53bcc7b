<#--
  Handlers of the things stack's own events (CFileData: data is the DeviceData): reset,
  ownership transfer and status changes. They log the event and accept it.
-->
<#if filecomment??>
${filecomment}
</#if>

#include <stdbool.h>
#include <stdio.h>
#include <st_things/st_things.h>
#include "things.h"

/* Asked before the device is reset to its initial state; true lets the reset go on. */
bool handle_reset_request(void)
{
	printf("[%s] Reset requested\n", TAG);
	return true;
}

void handle_reset_result(bool result)
{
	printf("[%s] Reset %s\n", TAG, result ? "succeeded" : "failed");
}

/* Asked when a client wants to own the device; true accepts it. */
bool handle_ownership_transfer_request(void)
{
	printf("[%s] Ownership transfer requested\n", TAG);
	return true;
}

void handle_things_status_change(st_things_status_e things_status)
{
	printf("[%s] Things status changed to %d\n", TAG, (int)things_status);
}
