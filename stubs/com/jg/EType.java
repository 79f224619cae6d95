package com.jg;

/** Stand-in for the code-review annotation's check kinds. */
public enum EType {
	ALL
}
