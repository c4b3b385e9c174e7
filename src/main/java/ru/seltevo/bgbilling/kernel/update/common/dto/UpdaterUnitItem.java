/*
 * Carries one updater unit's identity, display data, last run time and last state as a mutable
 * bean. Without an accessor-type annotation, JAXB maps it through its public getter and setter
 * pairs. Values can be set through the plain setters or through the nested builder, which writes
 * the same private fields directly on the single instance it creates up front.
 */
package ru.seltevo.bgbilling.kernel.update.common.dto;

import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDateTime;

import ru.seltevo.bgbilling.kernel.update.common.bean.UpdaterUnitState;
import ru.seltevo.bgbilling.kernel.update.common.bean.UpdaterUnitType;
import ru.seltevo.common.xml.XmlAdapters;

public class UpdaterUnitItem {
  private String uuid;
  private String componentName;
  private String unitId;
  private String title;
  private String descriptionUrl;
  private LocalDateTime lastRunTime;
  private UpdaterUnitState lastState;
  private UpdaterUnitType componentType;

  public String getUuid() {
    return uuid;
  }

  public String getComponentName() {
    return componentName;
  }

  public String getUnitId() {
    return unitId;
  }

  public String getTitle() {
    return title;
  }

  public String getDescriptionUrl() {
    return descriptionUrl;
  }

  /**
   * The adapter sits on the getter because JAXB binds this class through its getter and setter
   * pairs and has no built-in mapping for LocalDateTime. The matching setter receives the
   * converted value when the XML is read back.
   */
  @XmlJavaTypeAdapter(type = LocalDateTime.class, value = XmlAdapters.LocalDateTimeAdapter.class)
  public LocalDateTime getLastRunTime() {
    return lastRunTime;
  }

  public UpdaterUnitState getLastState() {
    return lastState;
  }

  public UpdaterUnitType getComponentType() {
    return componentType;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public void setComponentName(String componentName) {
    this.componentName = componentName;
  }

  public void setUnitId(String unitId) {
    this.unitId = unitId;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setDescriptionUrl(String descriptionUrl) {
    this.descriptionUrl = descriptionUrl;
  }

  public void setLastRunTime(LocalDateTime lastRunTime) {
    this.lastRunTime = lastRunTime;
  }

  public void setLastState(UpdaterUnitState lastState) {
    this.lastState = lastState;
  }

  public void setComponentType(UpdaterUnitType componentType) {
    this.componentType = componentType;
  }


  /**
   * Fluent builder: each setter returns this builder so calls chain, for example new
   * UpdaterUnitItemBuilder().setUuid(u).setTitle(t).build().
   */
  public static class UpdaterUnitItemBuilder{
    /**
     * Created once in the constructor and shared by every setter call and by build.
     */
    private UpdaterUnitItem updaterUnitItem = null;

    public UpdaterUnitItemBuilder(){
      updaterUnitItem = new UpdaterUnitItem();
    }

    public UpdaterUnitItemBuilder setUuid(String uuid){
      updaterUnitItem.uuid = uuid;
      return this;
    }

    public UpdaterUnitItemBuilder setComponentName(String componentName){
      updaterUnitItem.componentName = componentName;
      return this;
    }

    public UpdaterUnitItemBuilder setUnitId(String unitId){
      updaterUnitItem.unitId = unitId;
      return this;
    }

    public UpdaterUnitItemBuilder setTitle(String title){
      updaterUnitItem.title = title;
      return this;
    }

    public UpdaterUnitItemBuilder setDescriptionUrl(String descriptionUrl){
      updaterUnitItem.descriptionUrl = descriptionUrl;
      return this;
    }

    public UpdaterUnitItemBuilder setLastRunTime(LocalDateTime lastRunTime){
      updaterUnitItem.lastRunTime = lastRunTime;
      return this;
    }

    public UpdaterUnitItemBuilder setLastState(UpdaterUnitState lastState){
      updaterUnitItem.lastState = lastState;
      return this;
    }

    public UpdaterUnitItemBuilder setComponentType(UpdaterUnitType componentType){
      updaterUnitItem.componentType = componentType;
      return this;
    }

    /**
     * Returns the same instance on every call, not a copy, so setter calls made after build also
     * change items already returned.
     */
    public UpdaterUnitItem build(){
      return updaterUnitItem;
    }

  }
}
