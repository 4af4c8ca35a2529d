package com.l2fprod.common.demo;

import com.l2fprod.common.beans.DefaultBeanInfoResolver;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import java.beans.BeanInfo;

/**
 * Stand-in for l2fprod's demo BeanBinder, which no registry serves: it binds through the served
 * com.l2fprod.common.beans.BeanBinder, so an edit on the sheet calls the bean's setter.
 */
public class BeanBinder extends com.l2fprod.common.beans.BeanBinder {
	public BeanBinder(Object bean, PropertySheetPanel sheet, BeanInfo info) {
		super(withBeanInfo(bean, info), sheet, info);
	}

	/**
	 * The served binder reads the sheet's properties from its resolver, so the bean's class gets
	 * this bean info there first
	 */
	private static Object[] withBeanInfo(Object bean, BeanInfo info) {
		DefaultBeanInfoResolver.addBeanInfo(bean.getClass(), info);
		return new Object[] { bean };
	}
}
