package com.ralderel.cafecore.net.condition;

/**
 * The network conditions an operation runs under; platform code extends it. It declares no
 * members of its own yet.
 */
public class NetworkConditionBase
{
}
