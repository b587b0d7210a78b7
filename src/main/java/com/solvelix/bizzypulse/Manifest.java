package com.solvelix.bizzypulse;

public final class Manifest {

	public static final class permission {
		/**
		 * Permission to register with GCM. Make sure to create a permission
		 * that applications can only register with your own package's id.
		 */
		public static final String C2D_MESSAGE = "com.solvelix.bizzypulse.permission.C2D_MESSAGE";
		/**
		 * Like C2D_MESSAGE, this permission name is prefixed with the app's package id.
		 */
		public static final String MAPS_RECEIVE = "com.solvelix.bizzypulse.permission.MAPS_RECEIVE";
	}
}
