// Stand-in for ca.beq.util.win32.registry.RootKey of the Windows-only native registry library:
// only the root key that the project uses, named as in a .reg export file.
package ca.beq.util.win32.registry;

public enum RootKey {
	HKCU("HKEY_CURRENT_USER");

	final String regName;

	RootKey(String regName) {
		this.regName = regName;
	}
}
