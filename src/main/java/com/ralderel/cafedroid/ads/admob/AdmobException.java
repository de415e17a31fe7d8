package com.ralderel.cafedroid.ads.admob;

import android.util.AndroidException;

/**
 * An exception for Ad problems
 */
public class AdmobException extends AndroidException
{
    
}
