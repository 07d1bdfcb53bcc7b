<#--
  Lamp sample, switch resource (CFileData: data is a ResourceData whose first property is the
  boolean on/off value): keeps the lamp's power state and logs each change.
-->
<#assign r = data>
<#assign p = r.propertyDatas[0]>
<#if filecomment??>
${filecomment}
</#if>

#include <stdbool.h>
#include <stdio.h>
#include <st_things/st_things.h>
#include "things.h"

/*
 * Lamp sample: switch ${r.uri}
<#if r.descLines?? && r.descLines?join("")?has_content>
<#list r.descLines as line>
 * ${line}
</#list>
</#if>
 */

/* true while the lamp is on */
static bool g_lamp_power = false;

bool handle_get_request_on_${r.uniqueName}(st_things_get_request_message_s *req_msg, st_things_representation_s *resp_rep)
{
	if (req_msg->has_property_key(req_msg, ${p.globalConstVar})) {
		resp_rep->set_bool_value(resp_rep, ${p.globalConstVar}, g_lamp_power);
	}
	return true;
}

bool handle_set_request_on_${r.uniqueName}(st_things_set_request_message_s *req_msg, st_things_representation_s *resp_rep)
{
	bool power = false;

	if (req_msg->rep->get_bool_value(req_msg->rep, ${p.globalConstVar}, &power)) {
		g_lamp_power = power;
		printf("[%s] Lamp turned %s\n", TAG, g_lamp_power ? "on" : "off");
		resp_rep->set_bool_value(resp_rep, ${p.globalConstVar}, g_lamp_power);
		st_things_notify_observers(req_msg->resource_uri);
	}
	return true;
}
