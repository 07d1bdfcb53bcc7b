/*
 * Tags which model level a selection or change notification concerns.
 */
package org.ixvanix.ocf.core.ui.event;

public enum ModelType {
    INITIAL,
    DEVICE,
    RESOURCE,
    PROPERTY
}
