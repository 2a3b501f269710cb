/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package jp.minevia.gameguild;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "jp.minevia.gameguild.permission.C2D_MESSAGE";
	}
}
