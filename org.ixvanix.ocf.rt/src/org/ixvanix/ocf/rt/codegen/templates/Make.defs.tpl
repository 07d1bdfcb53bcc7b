<#--
  Make.defs of the st_things application (DeviceData): adds the application to the apps build
  when it is selected in the configuration.
-->
###########################################################################
# Make.defs of the st_things application
###########################################################################

ifeq ($(CONFIG_EXAMPLES_ST_THINGS),y)
CONFIGURED_APPS += examples/st_things
endif
