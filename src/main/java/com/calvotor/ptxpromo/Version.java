package com.calvotor.ptxpromo;

/**
 * The application version handed to the promo configuration, as its dotted text ("1.7.7").
 */
public class Version
{
	private final String m_version;

	public Version(String version)
	{
		m_version = version;
	}
}
