/*
 * Answers namespace lookups from a caller-supplied map of prefix to URI; the map is held by
 * reference, so later changes to it show in every lookup.
 */
package com.drarara.commons.util.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

public final class MapNamespaceContext implements NamespaceContext {
	private final Map<String, String> mNs;

	public MapNamespaceContext(final Map<String, String> pNs) {
		mNs = pNs;
	}

	@Override
	public String getNamespaceURI(String pPrefix) {
		return mNs.get(pPrefix);
	}

	@Override
	public String getPrefix(String pNamespaceURI) {
		// Reverse lookup scans the entries; when several prefixes share a URI, the one returned
		// depends on the map's iteration order.
		for (final Map.Entry<String, String> e : mNs.entrySet()) {
			if (e.getValue().equals(pNamespaceURI)) {
				return e.getKey();
			}
		}

		return null;
	}

	@Override
	public Iterator getPrefixes(String pNamespaceURI) {
		// Collects every prefix bound to the URI; an unbound URI gives an empty iterator, not
		// null.
		final List<String> prefixes = new ArrayList<String>();
		for (final Map.Entry<String, String> e : mNs.entrySet()) {
			if (e.getValue().equals(pNamespaceURI)) {
				prefixes.add(e.getKey());
			}
		}
		return prefixes.iterator();
	}
	

}
