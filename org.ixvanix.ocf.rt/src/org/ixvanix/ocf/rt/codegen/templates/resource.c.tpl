<#--
  Handlers of one resource (CFileData: data is a ResourceData). Each readable or writable property
  keeps its last value in a static variable g_<unique name>: the GET handler answers the readable
  properties asked for, the SET handler stores the writable properties sent and answers them.
-->
<#assign r = data>
<#if filecomment??>
${filecomment}
</#if>

#include <stdbool.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <st_things/st_things.h>
#include "things.h"

/*
 * Resource ${r.uri}
<#if r.descLines?? && r.descLines?join("")?has_content>
<#list r.descLines as line>
 * ${line}
</#list>
</#if>
 */
<#list r.propertyDatas as p>
<#if p.readable || p.writable>

/* Property "${p.key}" (${p.type}<#if p.readable>, readable</#if><#if p.writable>, writable</#if>)<#if p.descLines?? && p.descLines?join("")?has_content><#list p.descLines as line>
 * ${line}</#list>
</#if> */
<#switch p.type?string>
<#case "BOOLEAN">
static bool g_${p.uniqueName} = false;
<#break>
<#case "INTEGER">
static int64_t g_${p.uniqueName} = 0;
<#break>
<#case "DOUBLE">
static double g_${p.uniqueName} = 0.0;
<#break>
<#case "STRING">
static char *g_${p.uniqueName} = NULL;
<#break>
<#case "OBJECT">
static st_things_representation_s *g_${p.uniqueName} = NULL;
<#break>
<#case "BYTES">
static uint8_t *g_${p.uniqueName} = NULL;
static size_t g_${p.uniqueName}_length = 0;
<#break>
<#case "INTEGER_ARRAY">
static int64_t *g_${p.uniqueName} = NULL;
static size_t g_${p.uniqueName}_length = 0;
<#break>
<#case "DOUBLE_ARRAY">
static double *g_${p.uniqueName} = NULL;
static size_t g_${p.uniqueName}_length = 0;
<#break>
<#case "STRING_ARRAY">
static char **g_${p.uniqueName} = NULL;
static size_t g_${p.uniqueName}_length = 0;
<#break>
<#case "OBJECT_ARRAY">
static st_things_representation_s **g_${p.uniqueName} = NULL;
static size_t g_${p.uniqueName}_length = 0;
<#break>
</#switch>
</#if>
</#list>
<#if r.hasReadableProps()>

bool handle_get_request_on_${r.uniqueName}(st_things_get_request_message_s *req_msg, st_things_representation_s *resp_rep)
{
	printf("[%s] GET %s\n", TAG, req_msg->resource_uri);
<#list r.propertyDatas as p>
<#if p.readable>
<#assign v = "g_" + p.uniqueName>
	if (req_msg->has_property_key(req_msg, ${p.globalConstVar})) {
<#switch p.type?string>
<#case "BOOLEAN">
		resp_rep->set_bool_value(resp_rep, ${p.globalConstVar}, ${v});
<#break>
<#case "INTEGER">
		resp_rep->set_int_value(resp_rep, ${p.globalConstVar}, ${v});
<#break>
<#case "DOUBLE">
		resp_rep->set_double_value(resp_rep, ${p.globalConstVar}, ${v});
<#break>
<#case "STRING">
		resp_rep->set_str_value(resp_rep, ${p.globalConstVar}, ${v} != NULL ? ${v} : "");
<#break>
<#case "OBJECT">
		if (${v} != NULL) {
			resp_rep->set_object_value(resp_rep, ${p.globalConstVar}, ${v});
		}
<#break>
<#case "BYTES">
		resp_rep->set_byte_value(resp_rep, ${p.globalConstVar}, ${v}, ${v}_length);
<#break>
<#case "INTEGER_ARRAY">
		resp_rep->set_int_array_value(resp_rep, ${p.globalConstVar}, ${v}, ${v}_length);
<#break>
<#case "DOUBLE_ARRAY">
		resp_rep->set_double_array_value(resp_rep, ${p.globalConstVar}, ${v}, ${v}_length);
<#break>
<#case "STRING_ARRAY">
		resp_rep->set_str_array_value(resp_rep, ${p.globalConstVar}, (const char **)${v}, ${v}_length);
<#break>
<#case "OBJECT_ARRAY">
		resp_rep->set_object_array_value(resp_rep, ${p.globalConstVar}, (const st_things_representation_s **)${v}, ${v}_length);
<#break>
</#switch>
	}
</#if>
</#list>
	return true;
}
</#if>
<#if r.hasWritableProps()>

bool handle_set_request_on_${r.uniqueName}(st_things_set_request_message_s *req_msg, st_things_representation_s *resp_rep)
{
	printf("[%s] SET %s\n", TAG, req_msg->resource_uri);
<#list r.propertyDatas as p>
<#if p.writable>
<#assign v = "g_" + p.uniqueName>
<#switch p.type?string>
<#case "BOOLEAN">
	if (req_msg->rep->get_bool_value(req_msg->rep, ${p.globalConstVar}, &${v})) {
		resp_rep->set_bool_value(resp_rep, ${p.globalConstVar}, ${v});
	}
<#break>
<#case "INTEGER">
	if (req_msg->rep->get_int_value(req_msg->rep, ${p.globalConstVar}, &${v})) {
		resp_rep->set_int_value(resp_rep, ${p.globalConstVar}, ${v});
	}
<#break>
<#case "DOUBLE">
	if (req_msg->rep->get_double_value(req_msg->rep, ${p.globalConstVar}, &${v})) {
		resp_rep->set_double_value(resp_rep, ${p.globalConstVar}, ${v});
	}
<#break>
<#case "STRING">
	{
		char *value = NULL;
		if (req_msg->rep->get_str_value(req_msg->rep, ${p.globalConstVar}, &value)) {
			free(${v});
			${v} = value;
			resp_rep->set_str_value(resp_rep, ${p.globalConstVar}, ${v});
		}
	}
<#break>
<#case "OBJECT">
	{
		st_things_representation_s *value = NULL;
		if (req_msg->rep->get_object_value(req_msg->rep, ${p.globalConstVar}, &value)) {
			if (${v} != NULL) {
				st_things_destroy_representation_inst(${v});
			}
			${v} = value;
			resp_rep->set_object_value(resp_rep, ${p.globalConstVar}, ${v});
		}
	}
<#break>
<#case "BYTES">
	{
		uint8_t *value = NULL;
		size_t length = 0;
		if (req_msg->rep->get_byte_value(req_msg->rep, ${p.globalConstVar}, &value, &length)) {
			free(${v});
			${v} = value;
			${v}_length = length;
			resp_rep->set_byte_value(resp_rep, ${p.globalConstVar}, ${v}, ${v}_length);
		}
	}
<#break>
<#case "INTEGER_ARRAY">
	{
		int64_t *value = NULL;
		size_t length = 0;
		if (req_msg->rep->get_int_array_value(req_msg->rep, ${p.globalConstVar}, &value, &length)) {
			free(${v});
			${v} = value;
			${v}_length = length;
			resp_rep->set_int_array_value(resp_rep, ${p.globalConstVar}, ${v}, ${v}_length);
		}
	}
<#break>
<#case "DOUBLE_ARRAY">
	{
		double *value = NULL;
		size_t length = 0;
		if (req_msg->rep->get_double_array_value(req_msg->rep, ${p.globalConstVar}, &value, &length)) {
			free(${v});
			${v} = value;
			${v}_length = length;
			resp_rep->set_double_array_value(resp_rep, ${p.globalConstVar}, ${v}, ${v}_length);
		}
	}
<#break>
<#case "STRING_ARRAY">
	{
		char **value = NULL;
		size_t length = 0;
		size_t i;
		if (req_msg->rep->get_str_array_value(req_msg->rep, ${p.globalConstVar}, &value, &length)) {
			for (i = 0; i < ${v}_length; i++) {
				free(${v}[i]);
			}
			free(${v});
			${v} = value;
			${v}_length = length;
			resp_rep->set_str_array_value(resp_rep, ${p.globalConstVar}, (const char **)${v}, ${v}_length);
		}
	}
<#break>
<#case "OBJECT_ARRAY">
	{
		st_things_representation_s **value = NULL;
		size_t length = 0;
		size_t i;
		if (req_msg->rep->get_object_array_value(req_msg->rep, ${p.globalConstVar}, &value, &length)) {
			for (i = 0; i < ${v}_length; i++) {
				st_things_destroy_representation_inst(${v}[i]);
			}
			free(${v});
			${v} = value;
			${v}_length = length;
			resp_rep->set_object_array_value(resp_rep, ${p.globalConstVar}, (const st_things_representation_s **)${v}, ${v}_length);
		}
	}
<#break>
</#switch>
</#if>
</#list>
	/* Observers of the resource learn the new values. */
	st_things_notify_observers(req_msg->resource_uri);
	return true;
}
</#if>
