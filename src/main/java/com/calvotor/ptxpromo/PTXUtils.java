package com.calvotor.ptxpromo;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PTXUtils
{
	/** The whole file as UTF-8 text, or null when it cannot be read. */
	public static String getAllText(File file)
	{
		try {
			return Files.asCharSource(file, StandardCharsets.UTF_8).read();
		} catch (IOException e) {
			return null;
		}
	}
}
