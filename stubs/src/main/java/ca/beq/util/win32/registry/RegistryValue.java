// Stand-in for ca.beq.util.win32.registry.RegistryValue of the Windows-only native registry
// library: one value read from a .reg export file (see RegistryKey).
package ca.beq.util.win32.registry;

public class RegistryValue {
	private final String data;

	RegistryValue(String data) {
		this.data = data;
	}

	/** The data as text: a string as written, a dword as its decimal number. */
	public String getStringValue() {
		return data;
	}

	public String toString() {
		return data;
	}
}
