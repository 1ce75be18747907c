/*
 * Keeps the app-private "grid" folder in step with the ad metadata. It downloads settings.json
 * through the download manager and reads it back as text. From the parsed ad list, it deletes
 * local files that no ad references and queues downloads for textures that are missing. It also
 * loads stored textures into ImageViews with Glide. Initialise must run before any other method,
 * because it sets the context, the folder name and the download manager they all use.
 */
package com.calvotor.ptxpromo;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PTXPResourceManager
{
	private HashMap<Object, Bitmap> iconImagePool;
	private HashMap<Object, Bitmap> mainImagePool;

	private final String DESTINATION_FOLDER = "grid";
	private final String META_FILE_NAME = "settings.json";

	private String m_localFolder = "";
	private Context m_context;
	private PTXPDownloadManager m_downloadManager;

	/**
	 * Must be called before any other method here, since they all rely on m_context and
	 * m_downloadManager.
	 */
	public void Initialise(PTXPDownloadManager downloadManager)
	{
		PTXPromo.DebugLog("PTXPResourceManager : Initialise");
		m_downloadManager = downloadManager;

		m_localFolder = DESTINATION_FOLDER;
		m_context = PTXPromo.Config.Context;

		m_context.getDir(m_localFolder, Context.MODE_PRIVATE);
		iconImagePool = new HashMap<>(3);
		mainImagePool = new HashMap<>(3);
	}

	public void DownloadMetaData(String metadataUrl, PTXPDownloadManager.DownloadAsyncTask.DownloadAsyncTaskListener listener)
	{
		// Passes true so that an existing settings.json is replaced only after the new download is
		// accepted.
		m_downloadManager.StartDownload(META_FILE_NAME, m_localFolder, metadataUrl, true, listener);
	}
	/**
	 * Returns null until a metadata download has completed at least once.
	 */
	public String RequestMetaData()
	{
		File destinationFolder = m_context.getDir(m_localFolder, Context.MODE_PRIVATE);
		File metaDataFile = new File(destinationFolder, META_FILE_NAME);
		if (metaDataFile.exists())
			return PTXUtils.getAllText(metaDataFile);

		return null;
	}
	
	public void VerifyAdResources(List<PTXPromoAd> ads)
	{
		File destinationFolder = m_context.getDir(m_localFolder, Context.MODE_PRIVATE);

		List<String> allFiles = new ArrayList<>();
		// This snapshot is taken once and used for both the deletion and the download steps below.
		allFiles.addAll(Arrays.asList(destinationFolder.list()));

		List<String> metaDataFiles = new ArrayList<>();
		for (int i = 0; i < ads.size(); i++)
		{
			metaDataFiles.add(ads.get(i).IconTexture.LocalFileName);
			metaDataFiles.add(ads.get(i).FullscreenTexture.LocalFileName);
		}

		// For example, with files [settings.json, a.png, old.png] and needed names [a.png, b.png],
		// old.png is deleted and only b.png is downloaded.
		DeleteObsoleteAssets(allFiles, metaDataFiles);

		DownloadRequiredAssets(ads, allFiles);
	}

	private void DeleteObsoleteAssets(List<String> existingFiles, List<String> neededFiles)
	{
		File destinationFolder = m_context.getDir(m_localFolder, Context.MODE_PRIVATE);
		for (int i = 0; i < existingFiles.size(); i++)
		{
			// settings.json is never deleted, even though no ad names it.
			if (existingFiles.get(i).compareTo(META_FILE_NAME) != 0)
			{
				if (!neededFiles.contains(existingFiles.get(i)))
				{
					File file = new File(destinationFolder, existingFiles.get(i));
					file.delete();
				}
			}
		}
	}

	private void DownloadRequiredAssets(List<PTXPromoAd> ads, List<String> existingFiles)
	{
		for (int i = 0; i < ads.size(); i++)
		{
			PTXPromoAd ad = ads.get(i);

			if (!existingFiles.contains(ad.IconTexture.LocalFileName))
				m_downloadManager.StartDownload(ad.IconTexture.LocalFileName, m_localFolder, ad.IconTexture.URL, false, null);

			if (!existingFiles.contains(ad.FullscreenTexture.LocalFileName))
				m_downloadManager.StartDownload(ad.FullscreenTexture.LocalFileName, m_localFolder, ad.FullscreenTexture.URL, false, null);
		}
	}

	public boolean RequestTexture(PTXPromoTexture texture, ImageView textureSlot)
	{
		File destinationFolder = m_context.getDir(m_localFolder, Context.MODE_PRIVATE);
		File textureFile = new File(destinationFolder, texture.LocalFileName);
		// Rejects texture names whose canonical path resolves outside the grid folder.
		if (!isInsideFolder(destinationFolder, textureFile))
			return false;
		if (textureFile.exists()) {
			// Glide loads asynchronously, so true means the file exists, not that the image is
			// already shown.
			Glide.with(m_context).asBitmap().load(textureFile).into(textureSlot);
			return true;
		}

		return false;
	}

	private static boolean isInsideFolder(File folder, File file)
	{
		try {
			String basePath = folder.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
