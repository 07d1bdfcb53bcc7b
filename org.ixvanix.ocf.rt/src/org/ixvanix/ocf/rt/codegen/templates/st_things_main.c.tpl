<#--
  Entry point of the st_things application (CFileData: data is the DeviceData): starts the things
  stack with the device definition and registers the generated handlers.
-->
<#assign d = data>
<#if filecomment??>
${filecomment}
</#if>

#include <stdbool.h>
#include <stdio.h>
#include <st_things/st_things.h>
#include "things.h"

/* The device definition, generated into tools/fs/contents of the project. */
static const char *json_path = "${d.jsonFilename}";

#ifdef CONFIG_BUILD_KERNEL
int main(int argc, char *argv[])
#else
int st_things_main(int argc, char *argv[])
#endif
{
	bool easysetup_complete = false;

	if (st_things_initialize(json_path, &easysetup_complete) != ST_THINGS_ERROR_NONE) {
		printf("[%s] st_things_initialize failed\n", TAG);
		return -1;
	}

	st_things_register_request_handler(handle_get_request, handle_set_request);
	st_things_register_reset_handler(handle_reset_request, handle_reset_result);
	st_things_register_user_confirm_handler(handle_ownership_transfer_request);
	st_things_register_things_status_change_handler(handle_things_status_change);

	if (st_things_start() != ST_THINGS_ERROR_NONE) {
		printf("[%s] st_things_start failed\n", TAG);
		return -1;
	}

	printf("[%s] Started\n", TAG);
	return 0;
}
