package com.jalribex.editor.ld.editors;

/**
 * One region of a linker script's MEMORY block. Address and length are kept as hex text, such as
 * "0x20000000" and "0x8000".
 */
public class LDConfig {
	private String name;
	private String permission;
	private String address;
	private String length;
	/**
	 * False for RAM and every region after it in the script.
	 */
	private boolean isFlash;

	public LDConfig(String name, String permission, String address, String length, boolean isFlash) {
		this.name = name;
		this.permission = permission;
		this.address = address;
		this.length = length;
		this.isFlash = isFlash;
	}

	public String getName() {
		return name;
	}

	public String getPermission() {
		return permission;
	}

	public String getAddress() {
		return address;
	}

	public String getLength() {
		return length;
	}

	public boolean isFlash() {
		return isFlash;
	}
}
