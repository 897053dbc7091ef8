package com.jalribex.editor.ld.handlers;

/**
 * One row of the library table: a linker library name, its description and whether it is
 * checked. Rows are ordered by name, since they live in a TreeSet.
 */
public class LibSource implements Comparable<LibSource> {
	private String name;
	private String desc;
	private boolean enabled;

	public LibSource(String name, String desc, boolean enabled) {
		this.name = name;
		this.desc = desc;
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public int compareTo(LibSource other) {
		return name.compareTo(other.name);
	}
}
