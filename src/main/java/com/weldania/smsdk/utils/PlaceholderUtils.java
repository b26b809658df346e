package com.weldania.smsdk.utils;

public class PlaceholderUtils {
}
