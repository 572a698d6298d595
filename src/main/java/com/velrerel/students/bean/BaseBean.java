/*
 * Empty Serializable base type that most of the app's data beans extend.
 */
package com.velrerel.students.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
