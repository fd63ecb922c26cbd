package com.jalsalio.navneet.util;

/**
 * Type of SellSelectionAdapter's click handler field. Nothing calls it yet, so it declares no
 * methods.
 */
public interface SellClickHandler {
}
