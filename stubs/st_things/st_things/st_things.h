/*
 * Stand-in for <st_things/st_things.h>, the SmartThings things API of the TizenRT SDK (no registry
 * serves it here). It declares only what the C sources made by the OCF code generator of the
 * org.ixvanix.ocf.rt plug-in call, with the types they pass, so that those sources can be checked
 * with: gcc -fsyntax-only -I stubs/st_things <file>.c
 * It has no implementation; a real build uses the SDK's header and library.
 */
#ifndef ST_THINGS_STANDIN_H_
#define ST_THINGS_STANDIN_H_

#include <stdbool.h>
#include <stddef.h>
#include <stdint.h>

/* Result codes of the st_things_* calls. */
typedef enum {
	ST_THINGS_ERROR_NONE = 0,
} st_things_error_e;

/* State of the things stack, passed to the status change handler. */
typedef enum {
	ST_THINGS_STATUS_INIT = 0,
} st_things_status_e;

/* A request or response payload: property values read and written by key. */
typedef struct _st_things_representation {
	bool (*get_bool_value)(struct _st_things_representation *rep, const char *key, bool *value);
	bool (*get_int_value)(struct _st_things_representation *rep, const char *key, int64_t *value);
	bool (*get_double_value)(struct _st_things_representation *rep, const char *key, double *value);
	bool (*get_str_value)(struct _st_things_representation *rep, const char *key, char **value);
	bool (*get_object_value)(struct _st_things_representation *rep, const char *key, struct _st_things_representation **value);
	bool (*get_byte_value)(struct _st_things_representation *rep, const char *key, uint8_t **value, size_t *size);
	bool (*get_int_array_value)(struct _st_things_representation *rep, const char *key, int64_t **array, size_t *length);
	bool (*get_double_array_value)(struct _st_things_representation *rep, const char *key, double **array, size_t *length);
	bool (*get_str_array_value)(struct _st_things_representation *rep, const char *key, char ***array, size_t *length);
	bool (*get_object_array_value)(struct _st_things_representation *rep, const char *key, struct _st_things_representation ***array, size_t *length);

	bool (*set_bool_value)(struct _st_things_representation *rep, const char *key, bool value);
	bool (*set_int_value)(struct _st_things_representation *rep, const char *key, int64_t value);
	bool (*set_double_value)(struct _st_things_representation *rep, const char *key, double value);
	bool (*set_str_value)(struct _st_things_representation *rep, const char *key, const char *value);
	bool (*set_object_value)(struct _st_things_representation *rep, const char *key, const struct _st_things_representation *value);
	bool (*set_byte_value)(struct _st_things_representation *rep, const char *key, const uint8_t *value, size_t size);
	bool (*set_int_array_value)(struct _st_things_representation *rep, const char *key, const int64_t *array, size_t length);
	bool (*set_double_array_value)(struct _st_things_representation *rep, const char *key, const double *array, size_t length);
	bool (*set_str_array_value)(struct _st_things_representation *rep, const char *key, const char **array, size_t length);
	bool (*set_object_array_value)(struct _st_things_representation *rep, const char *key, const struct _st_things_representation **array, size_t length);
} st_things_representation_s;

/* A GET request on one resource. */
typedef struct _st_things_get_request_message {
	char *resource_uri;
	bool (*has_property_key)(struct _st_things_get_request_message *req_msg, const char *key);
} st_things_get_request_message_s;

/* A POST (set) request on one resource, with the values sent. */
typedef struct _st_things_set_request_message {
	char *resource_uri;
	struct _st_things_representation *rep;
} st_things_set_request_message_s;

typedef bool (*st_things_get_request_cb)(st_things_get_request_message_s *req_msg, st_things_representation_s *resp_rep);
typedef bool (*st_things_set_request_cb)(st_things_set_request_message_s *req_msg, st_things_representation_s *resp_rep);
typedef bool (*st_things_reset_confirm_cb)(void);
typedef void (*st_things_reset_result_cb)(bool result);
typedef bool (*st_things_user_confirm_cb)(void);
typedef void (*st_things_status_change_cb)(st_things_status_e things_status);

int st_things_initialize(const char *json_path, bool *easysetup_complete);
int st_things_register_request_handler(st_things_get_request_cb get_cb, st_things_set_request_cb set_cb);
int st_things_register_reset_handler(st_things_reset_confirm_cb confirm_cb, st_things_reset_result_cb result_cb);
int st_things_register_user_confirm_handler(st_things_user_confirm_cb confirm_cb);
int st_things_register_things_status_change_handler(st_things_status_change_cb status_cb);
int st_things_start(void);
int st_things_notify_observers(const char *resource_uri);
void st_things_destroy_representation_inst(st_things_representation_s *rep);

#endif /* ST_THINGS_STANDIN_H_ */
