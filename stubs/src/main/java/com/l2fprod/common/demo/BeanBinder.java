package com.l2fprod.common.demo;

import com.l2fprod.common.propertysheet.PropertySheetPanel;

import java.beans.BeanInfo;

/**
 * Stand-in for l2fprod's demo BeanBinder, which no registry serves: it binds through the served
 * com.l2fprod.common.beans.BeanBinder, so an edit on the sheet calls the bean's setter.
 */
public class BeanBinder extends com.l2fprod.common.beans.BeanBinder {
	public BeanBinder(Object bean, PropertySheetPanel sheet, BeanInfo info) {
		super(new Object[] { bean }, sheet, info);
	}
}
