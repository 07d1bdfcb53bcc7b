/*
 * Represents one resource entry in a tree view. It pairs the wrapped Single with its full URI, its
 * ResourceType, an enabled flag and a list of child entries, so entries nest through addChild.
 * Other code reads the enabled flag to decide whether the resource is kept.
 */
package org.ixvanix.ocf.core.ui.view.model;

import java.util.ArrayList;
import java.util.List;

import org.ixvanix.ocf.core.model.json.ResourceType;
import org.ixvanix.ocf.core.model.json.Single;

public class ResourceViewModel {
  private Single single;
  private String fullUri;
  private ResourceType resourceType;
  private List<ResourceViewModel> children;
  private boolean enabledResource;

  /**
   * Every entry built here starts with its own empty, mutable child list.
   */
  public ResourceViewModel(Single single, String fullUri,
      ResourceType resourceType, boolean enabledResource) {
    this.single = single;
    this.fullUri = fullUri;
    this.resourceType = resourceType;
    this.children = new ArrayList<ResourceViewModel>();
    this.enabledResource = enabledResource;
  }

  /**
   * Copies the fields, but the child list is shared rather than copied, so adding a child through
   * either entry changes both. The copy is always enabled, whatever the source's flag.
   */
  public ResourceViewModel(ResourceViewModel o) {
    this.single = o.single;
    this.fullUri = o.fullUri;
    this.resourceType = o.resourceType;
    this.children = o.children;
    this.enabledResource = true;
  }

  public Single getSingle() {
    return single;
  }

  public void setSingle(Single single) {
    this.single = single;
  }

  public String getFullUri() {
    return fullUri;
  }

  public void setFullUri(String fullUri) {
    this.fullUri = fullUri;
  }

  public ResourceType getResourceType() {
    return resourceType;
  }

  public void setResourceType(ResourceType resourceType) {
    this.resourceType = resourceType;
  }

  public List<ResourceViewModel> getChildren() {
    return children;
  }

  public void setChildren(List<ResourceViewModel> children) {
    this.children = children;
  }

  /**
   * Appends to whichever list is current: the one from setChildren, or one shared with a copy.
   */
  public void addChild(ResourceViewModel child) {
    children.add(child);
  }


  public boolean isEnabledResource() {
    return enabledResource;
  }

  public void setEnabledResource(boolean enabledResource) {
    this.enabledResource = enabledResource;
  }
}
