<#--
  Shared header (CFileData: data is the DeviceData): resource URIs, property keys and the
  prototypes of every handler the other generated files define.
-->
<#assign d = data>
<#if filecomment??>
${filecomment}
</#if>

#ifndef THINGS_H_
#define THINGS_H_

#include <stdbool.h>
#include <st_things/st_things.h>

#define TAG "ST_THINGS"

/* Resource URIs */
<#list d.resourceDatas as r>
#define ${r.globalConstVar} "${r.uri}"
</#list>

/* Property keys */
<#assign keys = []>
<#list d.resourceDatas as r>
<#list r.propertyDatas as p>
<#if !keys?seq_contains(p.globalConstVar)>
<#assign keys = keys + [p.globalConstVar]>
#define ${p.globalConstVar} "${p.key}"
</#if>
</#list>
</#list>

/* Resource handlers, in resource_<name>.c */
<#list d.resourceDatas as r>
<#if r.hasReadableProps()>
bool handle_get_request_on_${r.uniqueName}(st_things_get_request_message_s *req_msg, st_things_representation_s *resp_rep);
</#if>
<#if r.hasWritableProps()>
bool handle_set_request_on_${r.uniqueName}(st_things_set_request_message_s *req_msg, st_things_representation_s *resp_rep);
</#if>
</#list>

/* Request dispatch by resource URI, in ${d.thingsControlFilename} */
bool handle_get_request(st_things_get_request_message_s *req_msg, st_things_representation_s *resp_rep);
bool handle_set_request(st_things_set_request_message_s *req_msg, st_things_representation_s *resp_rep);

/* Common handlers, in ${d.commonHandlersFilename} */
bool handle_reset_request(void);
void handle_reset_result(bool result);
bool handle_ownership_transfer_request(void);
void handle_things_status_change(st_things_status_e things_status);

#endif /* THINGS_H_ */
