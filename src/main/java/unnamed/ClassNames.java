/*
 * Holds one FqName for java.lang.Class, created once when the class loads and returned by every
 * getter call.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public final class ClassNames {
	@NotNull
	private static final FqName CLASS_FQ_NAME = new FqName("java.lang.Class");

	public static final FqName getClassFqName() {
		return CLASS_FQ_NAME;
	}
}
