<#--
  Lamp sample, colour temperature resource (CFileData: data is a ResourceData whose first
  property is the integer temperature): keeps it within 2700 to 6500 kelvin and logs each change.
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
 * Lamp sample: colour temperature ${r.uri}
<#if r.descLines?? && r.descLines?join("")?has_content>
<#list r.descLines as line>
 * ${line}
</#list>
</#if>
 */

#define LAMP_CT_MIN 2700
#define LAMP_CT_MAX 6500

/* colour temperature in kelvin */
static int64_t g_lamp_ct = LAMP_CT_MIN;

bool handle_get_request_on_${r.uniqueName}(st_things_get_request_message_s *req_msg, st_things_representation_s *resp_rep)
{
	if (req_msg->has_property_key(req_msg, ${p.globalConstVar})) {
		resp_rep->set_int_value(resp_rep, ${p.globalConstVar}, g_lamp_ct);
	}
	return true;
}

bool handle_set_request_on_${r.uniqueName}(st_things_set_request_message_s *req_msg, st_things_representation_s *resp_rep)
{
	int64_t ct = 0;

	if (req_msg->rep->get_int_value(req_msg->rep, ${p.globalConstVar}, &ct)) {
		if (ct < LAMP_CT_MIN) {
			ct = LAMP_CT_MIN;
		} else if (ct > LAMP_CT_MAX) {
			ct = LAMP_CT_MAX;
		}
		g_lamp_ct = ct;
		printf("[%s] Lamp colour temperature %dK\n", TAG, (int)g_lamp_ct);
		resp_rep->set_int_value(resp_rep, ${p.globalConstVar}, g_lamp_ct);
		st_things_notify_observers(req_msg->resource_uri);
	}
	return true;
}
