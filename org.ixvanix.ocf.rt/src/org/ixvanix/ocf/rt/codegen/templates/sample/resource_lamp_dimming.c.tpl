<#--
  Lamp sample, dimming resource (CFileData: data is a ResourceData whose first property is the
  integer brightness): keeps the brightness within 0 to 100 percent and logs each change.
-->
<#assign r = data>
<#assign p = r.propertyDatas[0]>
<#if filecomment??>
${filecomment}
</#if>

#include <stdbool.h>
#include <stdint.h>
#include <stdio.h>
#include <st_things/st_things.h>
#include "things.h"

/*
 * Lamp sample: dimming ${r.uri}
<#if r.descLines?? && r.descLines?join("")?has_content>
<#list r.descLines as line>
 * ${line}
</#list>
</#if>
 */

#define LAMP_DIMMING_MIN 0
#define LAMP_DIMMING_MAX 100

/* brightness in percent */
static int64_t g_lamp_dimming = LAMP_DIMMING_MAX;

bool handle_get_request_on_${r.uniqueName}(st_things_get_request_message_s *req_msg, st_things_representation_s *resp_rep)
{
	if (req_msg->has_property_key(req_msg, ${p.globalConstVar})) {
		resp_rep->set_int_value(resp_rep, ${p.globalConstVar}, g_lamp_dimming);
	}
	return true;
}

bool handle_set_request_on_${r.uniqueName}(st_things_set_request_message_s *req_msg, st_things_representation_s *resp_rep)
{
	int64_t level = 0;

	if (req_msg->rep->get_int_value(req_msg->rep, ${p.globalConstVar}, &level)) {
		if (level < LAMP_DIMMING_MIN) {
			level = LAMP_DIMMING_MIN;
		} else if (level > LAMP_DIMMING_MAX) {
			level = LAMP_DIMMING_MAX;
		}
		g_lamp_dimming = level;
		printf("[%s] Lamp brightness %d%%\n", TAG, (int)g_lamp_dimming);
		resp_rep->set_int_value(resp_rep, ${p.globalConstVar}, g_lamp_dimming);
		st_things_notify_observers(req_msg->resource_uri);
	}
	return true;
}
