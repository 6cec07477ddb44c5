// Stand-in for the Matisse media picker: why an item can't be selected, shown to the user.
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
    public final String message;

    public IncapableCause(int form, String message) {
        this.message = message;
    }
}
