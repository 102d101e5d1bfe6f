/*
 * Declares an empty class; instances carry no state or behavior.
 */
package com.obvetra.soa.model.entities;

public class WebUserIssue
{
}
