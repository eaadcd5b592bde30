package com.lorvimex.androidplugin;

public final class R {
}
