/*
 * Abstract base that declares area id and name accessors but stores nothing itself.
 */
package com.meltazo.entity;

abstract public class Area {
	abstract public void setArea_id(String v);

	abstract public String getArea_id();

	abstract public void setArea_name(String v);

	abstract public String getArea_name();
}
