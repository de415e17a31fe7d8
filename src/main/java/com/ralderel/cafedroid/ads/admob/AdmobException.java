package com.ralderel.cafedroid.ads.admob;

/**
 * An exception for Ad problems
 */
public class AdmobException extends RuntimeException
{
    
}
