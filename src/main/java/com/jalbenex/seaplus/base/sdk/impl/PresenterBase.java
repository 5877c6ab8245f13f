/*
 * Empty abstract base type; pay handlers such as BasePayHandler extend it.
 */
package com.jalbenex.seaplus.base.sdk.impl;

public abstract class PresenterBase {
	
}
