package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A promo image of the studio, with the link it opens and the name its clicks are logged under.
 */
public class Promo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private String link;
	/**
	 * Null when the promo JSON omits it or sends null, so click logging gets null, not the text
	 * "null".
	 */
	private String flurryIdentifier;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getFlurryIdentifier() {
		return flurryIdentifier;
	}

	public void setFlurryIdentifier(String flurryIdentifier) {
		this.flurryIdentifier = flurryIdentifier;
	}
}
