package com.jg;

/** Stand-in for the code-review annotation that marks a class as checked. */
public @interface JgClassChecked {
	int author();

	String fComment();

	String lastDate();

	int reviewer();

	EType vComment();
}
