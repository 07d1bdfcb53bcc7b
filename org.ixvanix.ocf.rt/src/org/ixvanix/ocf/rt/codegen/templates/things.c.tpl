<#--
  Things control (CFileData: data is the DeviceData): hands each GET and SET request to the
  handler of the resource it names.
-->
<#assign d = data>
<#if filecomment??>
${filecomment}
</#if>

#include <stdbool.h>
#include <stdio.h>
#include <string.h>
#include <st_things/st_things.h>
#include "things.h"

bool handle_get_request(st_things_get_request_message_s *req_msg, st_things_representation_s *resp_rep)
{
<#list d.resourceDatas as r>
<#if r.hasReadableProps()>
	if (strcmp(req_msg->resource_uri, ${r.globalConstVar}) == 0) {
		return handle_get_request_on_${r.uniqueName}(req_msg, resp_rep);
	}
</#if>
</#list>
	printf("[%s] No GET handler for %s\n", TAG, req_msg->resource_uri);
	return false;
}

bool handle_set_request(st_things_set_request_message_s *req_msg, st_things_representation_s *resp_rep)
{
<#list d.resourceDatas as r>
<#if r.hasWritableProps()>
	if (strcmp(req_msg->resource_uri, ${r.globalConstVar}) == 0) {
		return handle_set_request_on_${r.uniqueName}(req_msg, resp_rep);
	}
</#if>
</#list>
	printf("[%s] No SET handler for %s\n", TAG, req_msg->resource_uri);
	return false;
}
