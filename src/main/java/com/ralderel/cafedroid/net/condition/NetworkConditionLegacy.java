/*
 * Adds nothing to NetworkConditionBase; it only gives that base a type in this package.
 */
package com.ralderel.cafedroid.net.condition;

import com.ralderel.cafecore.net.condition.NetworkConditionBase;

public class NetworkConditionLegacy extends NetworkConditionBase
{
}
