/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.obvetra.soa.model.entities;

public class WebUser
{
}
