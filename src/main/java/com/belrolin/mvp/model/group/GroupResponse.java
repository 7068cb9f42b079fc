/*
 * Empty class with no fields or methods.
 */
package com.belrolin.mvp.model.group;

public class GroupResponse {

}
