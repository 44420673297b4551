/*
 * Carries a list of UrcObject results together with a hasMore flag and a tag, all as public
 * mutable fields with no checks.
 */
package com.welrozo.urc.restclient;

import java.io.Serializable;
import java.util.List;

public class ListResult<T extends UrcObject> implements Serializable {
	private static final long serialVersionUID = 5430498233141682672L;
	public List<T> list;
    public boolean hasMore;
    public String  tag;
}
