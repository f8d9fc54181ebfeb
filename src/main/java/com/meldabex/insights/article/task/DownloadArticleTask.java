/*
 * Downloads one article and its media into the article's cache directory, then rewrites the cached
 * article JSON so its placeholders point at that media. execute() fetches article.json, and the
 * reply runs processArticle(). That method queues the thumbnail, section-header, exhibit,
 * full-bleed, video-metadata and related-article downloads, and splices exhibit and full-bleed
 * markup into the file. Each request gets an id from nextRequestId() and an entry in
 * pendingDownloads before it starts; the shared listener marks that entry complete, chains
 * follow-up work (video metadata leads to a thumbnail, the thumbnail to video injection) and
 * finishes the task once every entry is complete. A FAILURE reply or an unreadable article ends
 * through onError(), which deletes the directory, while success ends through onDownloadComplete();
 * both post TaskComplete.
 */
package com.meldabex.insights.article.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bottlerocketstudios.groundcontrol.convenience.GroundControl;
import com.bottlerocketstudios.groundcontrol.listener.AgentListener;
import com.bottlerocketstudios.groundcontrol.listener.FunctionalAgentListener;
import com.crittercism.app.Crittercism;
import com.google.gson.GsonBuilder;
import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.R;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.article.ArticleCacheManager;
import com.meldabex.insights.article.Priority;
import com.meldabex.insights.article.event.TaskComplete;
import com.meldabex.insights.data.Article;
import com.meldabex.insights.data.ArticleHero;
import com.meldabex.insights.data.ArticleStub;
import com.meldabex.insights.data.BrightcoveVideo;
import com.meldabex.insights.data.Exhibit;
import com.meldabex.insights.data.FullBleedPhoto;
import com.meldabex.insights.data.Image;
import com.meldabex.insights.data.ImageList;
import com.meldabex.insights.data.SectionHeader;
import com.meldabex.insights.data.Video;
import com.meldabex.insights.home.CommonContentRenderingUtils;
import com.meldabex.insights.http.agent.MeldaBexFileDownloadAgent;
import com.meldabex.insights.http.request.MeldaBexRequest;
import com.meldabex.insights.http.request.RequestFactory;
import com.meldabex.insights.http.utils.ResponseWrapper;
import com.meldabex.insights.http.utils.ResultCode;
import com.meldabex.insights.offline.FileUtil;
import com.meldabex.insights.readinglist.event.ReadingListEvent;
import com.meldabex.insights.tools.StringUtils;
import com.meldabex.insights.util.ImageUtil;
import com.meldabex.insights.util.Log;

import hugo.weaving.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the state of one article download: its id, priority, reading-list flag and the in-flight
 * requests keyed by request id. Request ids and pending entries are never reset, so a second
 * execute() on the same instance adds to the first run's entries.
 */
public class DownloadArticleTask implements ArticleTask {

	/**
	 * Item type codes stored with each pending request. The listener switches on them, and only
	 * ARTICLE, BRIGHTCOVE and VIDEO_THUMB replies start further work; the rest just mark their
	 * entry complete.
	 */
	public static final int ITEM_TYPE_ARTICLE = 1;

	public static final int ITEM_TYPE_THUMBNAIL = 3;

	public static final int ITEM_TYPE_VIDEO_THUMB = 5;

	public static final int ITEM_TYPE_BRIGHTCOVE = 4;

	public static final int ITEM_TYPE_EXHIBIT = 2;

	public static final int ITEM_TYPE_FULLBLEED = 7;

	public static final int ITEM_RELATED_ARTICLE_THUMBNAIL = 6;

	private String articleId;

	private Priority priority;

	/**
	 * When true, onDownloadComplete() also posts a reading-list ADD event for the article.
	 */
	private boolean addToReadingList;

	/**
	 * Keyed by request id, which is also the tag the download agent reports back as the reply
	 * payload. An entry must be added before its request runs, or the reply is ignored.
	 */
	private SparseArray<PendingDownload> pendingDownloads = new SparseArray<>();

	/**
	 * Filled lazily from the application context by getContext().
	 */
	private Context context;

	private String alternateArticleId;

	/**
	 * Replaced with a new instance on each injectVideo() call.
	 */
	private CommonContentRenderingUtils contentRenderingUtils;

	/**
	 * Advanced by nextRequestId(); ids are unique only within this task instance.
	 */
	private int requestCounter = 571;

	/*
	 * This returns the image that's going to be used. We try the mobile first.
	 * If there is no mobile image, we see if there is a desktop image. If both are missing,
	 * an image is built from the exhibit's own media URL and content type.
	 */
	public static Image resolveExhibitImage(Exhibit assetItem) {
		final boolean desktop;
		final Image image;
		// A content type of null or "" disqualifies an image even when the image object exists, so
		// a mobile image lacking a content type falls through to the desktop image.
		if (assetItem.getMobileImage() != null && assetItem.getMobileImage().getContentType() != null && !assetItem.getMobileImage().getContentType().equalsIgnoreCase("")) {
			image = assetItem.getMobileImage();
			desktop = false;
		} else if (assetItem.getDesktopImage() != null && assetItem.getDesktopImage().getContentType() != null && !assetItem.getDesktopImage().getContentType().equalsIgnoreCase("")) {
			image = assetItem.getDesktopImage();
			desktop = true;
		} else {
			// The fallback copies the exhibit's own URL with spaces turned into %20 (so "my
			// chart.png" becomes "my%20chart.png") and sets an empty description. It returns
			// before the desktop flag is touched.
			image = new Image();
			image.setMediaURL(assetItem.getMediaURL() != null ? assetItem.getMediaURL().replace(" ", "%20") : null);
			image.setContentType(assetItem.getContentType());
			image.setDescription("");
			return image;
		}
		// Records on the exhibit which variant was picked.
		assetItem.setDesktopImage(desktop);
		return image;
	}

	/**
	 * Shared reply handler, registered as the UI callback of every agent this task starts.
	 */
	private AgentListener<ResponseWrapper, Void> listener = new FunctionalAgentListener() {


		@Override
		@DebugLog
		public void onCompletion(String responseTag, Object response) {
			handleResponse((ResponseWrapper) response);
		}

		@DebugLog
		public void handleResponse(ResponseWrapper responseWrapper) {
			Log.debug("DownloadArticleTask", "mListener -> onCompletion()");
			String message = null;

			if (responseWrapper != null) {
				if (responseWrapper.getResultCode() != ResultCode.FAILURE) {
					// The payload carries the request id the agent was tagged with; -1 skips
					// straight to the completion check.
					int requestId = responseWrapper.getPayloadAsInt();

					if (requestId != -1) {
						PendingDownload pendingDownload = pendingDownloads.get(requestId);

						// Unknown ids are dropped here without a completion check. This includes
						// every reply that arrives after onError() cleared the map.
						if (pendingDownload == null) {
							return;
						}

						// The entry is marked complete before any follow-up work, so only
						// follow-up requests added below can keep the task open.
						pendingDownload.completed = true;
						pendingDownload.succeeded = responseWrapper.getResultCode() == ResultCode.SUCCESS;
						int itemType = pendingDownload.itemType;
						switch (itemType)
						{
							case ITEM_TYPE_ARTICLE:
								// processArticle() queues all media requests synchronously, so
								// they are already in pendingDownloads when
								// haveAllRequestsCompleted() runs below. An article with no media
								// finishes on this same reply.
								if (responseWrapper.getResultCode() == ResultCode.SUCCESS) {
									processArticle();
								} else {
									Log.verbose("DownloadArticleTask", "Download Failed: " + articleId + " - ItemType: "
											+ pendingDownload.itemType);
									message = "Could not download article.";
									DownloadArticleTask.this.onError(message);

									return;
								}
								break;
							case ITEM_TYPE_BRIGHTCOVE:
								// The metadata JSON has just been saved as
								// brightcove<assetId>.json. Parsing it yields the thumbnail URL,
								// and that download is queued before the completion check.
								BrightcoveVideo video = parseBrightcoveVideo(articleId, pendingDownload.assetId);

								if (video != null) {
									downloadVideoThumb(video, articleId, pendingDownload.assetId);
								}

								break;
							case ITEM_TYPE_VIDEO_THUMB:
								// The thumbnail reply is the last step of the video chain, so
								// video markup is injected only once both metadata and thumbnail
								// are on disk.
								injectVideo(articleId, pendingDownload.assetId);
								break;
							default:
								break;
						}

					}

					// Reached for every handled reply. If exhibits 0 and 1 are queued and only 0
					// has answered, this returns false and the task stays open.
					if (haveAllRequestsCompleted()) {
						DownloadArticleTask.this.onDownloadComplete();
					}

					return;
				} else {
					Log.verbose("DownloadArticleTask", "Download Failed: " + articleId);
					message = "Failed Req : " + responseWrapper.getPayloadAsString();
				}
			} else {
				message = "Download Failed: " + articleId;
			}

			Log.debug("DownloadArticleTask", message);

			// The detailed message is only logged; onError() always receives the same generic
			// text.
			message = "Could not download article.";
			DownloadArticleTask.this.onError(message);
		}

	};
	/**
	 * Starts the download unless a complete copy is already cached, in which case it finishes at
	 * once without any request.
	 */
	@DebugLog
	@Override
	public void execute() {
		Log.debug("DownloadArticleTask", "execute()");

		String articleId = this.articleId;
		String alternateArticleId = this.alternateArticleId;

		Log.debug("DownloadArticleTask", "retrieveArticle() " + alternateArticleId + " " + articleId);

		boolean isOnDisk = false;

		Context context = getContext();
		Log.debug("ArticleCacheManager", "isArticleOnDiskComplete() - " + articleId);

		// A partial copy counts as absent: the branch below wipes the directory and fetches
		// everything again.
		if (ArticleCacheManager.isArticleOnDiskComplete(context, articleId, false)) {
			isOnDisk = true;
		}

		if (!isOnDisk) {
			Crittercism.leaveBreadcrumb(articleId != null ? "retrieveArticle -> Download started - "
					+ articleId : "retrieveArticle -> Download started - " + alternateArticleId);

			Log.debug("DownloadArticleTask", "clean() " + articleId);

			File articleDir = new File(ArticleCacheManager.getArticleDirPath(getContext(), articleId));

			// Removes leftovers of an earlier incomplete run, so stale media and JSON cannot mix
			// with the new download.
			if (articleDir.exists()) {
				FileUtil.deleteRecursively(articleDir);
			}

			String filePath = ArticleCacheManager.getArticleDir(getContext(), articleId).getPath();
			String articleFilePath = filePath + File.separator + "article.json";

			int requestId = nextRequestId();
			String articleURL = "";

			// A null or empty id leaves the URL as "", and a missing feed configuration sets it to
			// null. The request is still built and sent with that value.
			if (articleId != null) {
				if (!articleId.equalsIgnoreCase("")) {
					Log.debug("DownloadArticleTask", "getDownloadArticleUrlWithArticleId() " + articleId);

					MeldaBexApp appContext = (MeldaBexApp) MeldaBexApp.getAppContext();
					FeedConfig feedConfig = FeedConfig.getInstance(appContext);

					if (feedConfig == null) {
						articleURL = null;
					} else {
						// For id "a1" this appends "&articleId=a1&displayType=2" to the configured
						// base URL.
						articleURL = feedConfig.getUrl("articleURL") + "&articleId=" + articleId +
                                "&displayType=2";
					}
				}
			}

			Log.verbose("DownloadArticleTask", "Article URL: " + articleURL);

			// Signed-in users get their token header on the request; otherwise it goes out without
			// extra headers.
			MeldaBexRequest req = (UserManager.getInstance().getUser(getContext()) != null) ? RequestFactory.createWithHeadersAndTag(articleURL,
					UserManager.getInstance().getUserTokenHeader(getContext()), requestId) :
					RequestFactory.createWithTag(articleURL, requestId);

			// Registered before execute() so the reply finds its entry. As the first entry, it
			// keeps the task from looking complete before the article arrives.
			queueDownload(requestId, ITEM_TYPE_ARTICLE);

			GroundControl.uiAgent(getContext(), new MeldaBexFileDownloadAgent(req, articleFilePath, requestId))
					.uiCallback(this.listener).bypassCache(true).execute();

		} else {
			onDownloadComplete();
		}

	}

	/**
	 * Parses the freshly saved article.json and queues every media download it references,
	 * rewriting the JSON for exhibits and full-bleed photos along the way. It must run after the
	 * article file is on disk and before the listener checks completion.
	 */
	@DebugLog
	private void processArticle() {
		Log.debug("DownloadArticleTask", "processArticle()");

		String articleId = this.articleId;

		Article article = ArticleCacheManager.getArticleFromFile(getContext(), articleId);

		// onError() deletes the directory and posts TaskComplete. The listener then still reaches
		// haveAllRequestsCompleted(), which returns false on the cleared map.
		if (article == null) {
			String error = "Article not present on file.";
			onError(error);

			return;
		}

		Log.debug("DownloadArticleTask", "downloadThumbnail() " + article.getString("id"));

		ArticleHero articleHero = article.getArticleHero();

		String articleType = null;

		final Image articleImage;
		// The hero image wins when its content type is set and is not the literal text "null";
		// otherwise the first image of the article's image list is used.
		if (articleHero != null && articleHero.getImage().getContentType() != null
				&& !articleHero.getImage().getContentType().equalsIgnoreCase("null")) {
			articleImage = articleHero.getImage();
			// Only a full hero switches the thumbnail to the full-hero width and aspect ratio.
			if (ArticleHero.HeroType.FULL_HERO.getValue().equalsIgnoreCase(articleHero.getString("Type"))) {
				articleType = articleHero.getString("Type");
			}
		} else {
			ImageList imageList = article.getImageList();
			articleImage = imageList.getImage(0);
		}


		if (articleImage != null && !TextUtils.isEmpty(articleImage.getMediaURL())) {
			final String thumbnailUrl = articleImage.getMediaURL().replace(" ", "%20");
			final String fileType = articleImage.getFileExtension();
			final String thumbnailArticleId = article.getString("id");
			String path = ArticleCacheManager.getArticleDir(getContext(), thumbnailArticleId).getPath();
			// An extension of "jpg" gives <articleDir>/thumbnail.jpg.
			StringBuilder builder = new StringBuilder(path).append(File.separator).append("thumbnail").append(".").append(fileType);
			final String filePath = builder.toString();
			int imageWidth;
			String aspectRatio;
			if (articleType != null) {
				// The full-hero width is read from a string resource and parsed, whereas the
				// featured width comes from an integer resource.
				imageWidth = Integer.parseInt(getContext().getResources().getString(R.string.full_hero_width));
				aspectRatio = getContext().getResources().getString(R.string.image_full_hero_aspect_ratio);
			} else {
				imageWidth = getContext().getResources().getInteger(R.integer.image_featured_width);
				aspectRatio = getContext().getResources().getString(R.string.image_featured_aspect_ratio);
			}
			// Every built path is checked with isInsideDir() before downloading, because file
			// names include values read from the article.
			if (isInsideDir(path, filePath)) {
				downloadImageWithOptions(thumbnailUrl, filePath, ITEM_TYPE_THUMBNAIL, imageWidth, null, aspectRatio, false);
			}
		}

		Log.debug("DownloadArticleTask", "downloadSectionHeaderImages() " + article.getString("id"));

		List<SectionHeader> nuggets = article.getSectionHeadersList();

		for (int i = 0; i < nuggets.size(); i++) {
			Image image = nuggets.get(i).getImage();
			SectionHeader header = nuggets.get(i);
			// Skips images whose URL is null, empty or the literal "null".
			if (image != null && image.getMediaURL() != null && !image.getMediaURL().equalsIgnoreCase("null")
					&& !image.getMediaURL().equalsIgnoreCase("")) {

				final String thumbnailUrl = image.getMediaURL();
				final String fileType = image.getFileExtension();
				final String headerArticleId = article.getString("id");
				String path = ArticleCacheManager.getArticleDir(getContext(), headerArticleId).getPath();
				// Asset id "12" with extension "png" gives sectionheaderimage12.png.
				StringBuilder thumbnailFilePath = new StringBuilder(path).append(File.separator)
						.append("sectionheaderimage").append(header.getString("assetId"))
						.append(".").append(fileType);
				if (isInsideDir(path, thumbnailFilePath.toString())) {
					downloadImageWithOptions(thumbnailUrl, thumbnailFilePath.toString(), ITEM_TYPE_THUMBNAIL, getContext().getResources().getInteger(R.integer.image_featured_width), null, getContext().getResources().getString(R.string.image_featured_aspect_ratio), false);
				}
			}
		}

		Log.debug("DownloadArticleTask", "processExhibits() " + article.getString("id"));

		List<Exhibit> exhibits = article.getExhibitList();
		String exhibitArticleId = article.getString("id");

		if (exhibits != null && exhibits.size() != 0) {
			String exhibitName = null;

			String filePath = ArticleCacheManager.getArticleDir(getContext(), exhibitArticleId).getPath();

			// Each exhibit is downloaded when it has a URL and then spliced into the file, so
			// article.json is read and rewritten once per exhibit.
			for (int index = 0; index < exhibits.size(); ++index) {
				String imagePath;

				Exhibit exhibit = exhibits.get(index);

				Image preferredImage = resolveExhibitImage(exhibit);

				String contentType = preferredImage.getContentType();
				// The download URL is always the exhibit's own media URL. The chosen image decides
				// only the extension, the description and whether a placeholder image is shown.
				String exhibitImage = exhibit.getMediaURL() != null ? exhibit.getMediaURL().replace(" ", "%20") : null;
				String extension = "";

				// The extension follows the content type: "image/png" gives .png, "image/jpeg"
				// gives .jpg, and anything else, including null or empty, gives .svg.
				if (!TextUtils.isEmpty(contentType) &&
						contentType.contains("png")) {
					extension = ".png";
				} else if (!TextUtils.isEmpty(contentType) &&
						(contentType.contains("jpg") || contentType.contains("jpeg"))) {
					extension = ".jpg";
				} else {
					extension = ".svg";
				}

				// Files are named by list position, so the third exhibit becomes exhibit2.png.
				exhibitName = "exhibit" + String.valueOf(index) + extension;

				StringBuilder filePathBuilder = new StringBuilder(filePath).append(File.separator)
						.append(exhibitName);

				imagePath = filePathBuilder.toString();

				if (exhibitImage == null || exhibitImage.equalsIgnoreCase("")) {
					Log.debug("DownloadArticleTask", "Skipping Exhibit For Article ID " + exhibitArticleId);
				} else {
					Log.debug("DownloadArticleTask", "downloadExhibit() " + exhibitArticleId);

					if (!exhibitImage.equalsIgnoreCase("null") && !exhibitImage.equalsIgnoreCase("")) {
						downloadImage(exhibitImage, imagePath, ITEM_TYPE_EXHIBIT, getContext().getResources().getInteger(R.integer.image_featured_width));
					}
				}

				Log.debug("DownloadArticleTask", "injectExhibitIntoArticle() " + exhibitArticleId);

				// Injection runs even when the download was skipped, so the placeholder is
				// replaced in every case unless reading or writing fails.
				try {
					// The src points at the local file, which the queued download fills in later.
					String path = StringUtils.escapeJson("file://" + imagePath);

					// Widens each backslash-slash pair, because the markup later passes through
					// replaceAll as replacement text, which consumes one level of backslashes.
					String formattedPath = path.replace("\\/", "\\\\\\\\\\/");
					File articleFile = ArticleCacheManager.getArticleFile(getContext(), exhibitArticleId);


					String jsonStr = FileUtil.readString(articleFile);

					preferredImage = resolveExhibitImage(exhibit);

					String imageSrc = formattedPath;

					// If the chosen image has no URL, the bundled no-image asset is shown instead
					// of the local path.
					if (preferredImage.getMediaURL() == null || preferredImage.getMediaURL().equalsIgnoreCase("")) {
						Log.debug("DownloadArticleTask", "Exhibit " + index + " Not exists..");
						imageSrc = "file:///android_asset/no-image-available.9.png";
					}

					String assetId = exhibit.getAssetId();
					String exhibitDesc = exhibit.getDescription();
					String exhibitImageDesc = preferredImage.getDescription();
					// Escaped in two stages: "/" becomes \\/ here and \/ after the replacement
					// pass, which is a JSON-escaped slash. Quotes likewise end up as \".
					exhibitImageDesc = exhibitImageDesc.replaceAll("/", "\\\\\\\\/");
					exhibitImageDesc = exhibitImageDesc.replaceAll("\"", "\\\\\\\\\"");

					// Matches "exhibit" in any letter case followed by the asset id, such as
					// [[Exhibit 12]] or [[EXHIBIT 12]]. The asset id goes into the pattern as is.
					String placeholderString = String.format("\\[\\[[eE][xX][hH][iI][bB][iI][tT] %s\\]\\]", assetId);
					StringBuilder srcBuffer = new StringBuilder();
					// The leading space is kept for the visible title "Exhibit 1" and the script
					// argument, and trimmed for anchor names such as exhibitAnchor_1.
					String exhibitIndex = String.format(" %d", index + 1);
					// Used as the img type unless the exhibit supplies its own content type.
					String imageType = "svg+xml";

					if (!TextUtils.isEmpty(exhibit.getContentType())) {
						imageType = exhibit.getContentType();
					}

					// Quotes are written as \\" so that after replaceAll's replacement pass they
					// land in the JSON as \", an escaped quote inside the string value.
					String exhibitDescriptor = "<div id=\\\\\"exhibit_desc_" + assetId + "\\\\\" class=\\\\\"visually-hidden\\\\\">" + exhibitImageDesc + "</div>";
					srcBuffer.append("<a name=\\\\\"clear_exhibitAnchor_" + exhibitIndex.trim() + "\\\\\"><\\\\/a>");
					srcBuffer.append("<a name=\\\\\"exhibitAnchor_" + exhibitIndex.trim() + "\\\\\"><\\\\/a>");
					srcBuffer.append("<div class=\\\\\"articleAssetSeparatorTop\\\\\"><\\\\/div>");
					srcBuffer.append("<div class=\\\\\"articleAssetTitle\\\\\">Exhibit" + exhibitIndex + "<\\\\/div>");

					if (!TextUtils.isEmpty(exhibitDesc)) {
						exhibitDesc = exhibitDesc.replaceAll("\"", "\\\\\\\\\"");
						exhibitDesc = exhibitDesc.replaceAll("/", "\\\\\\\\/");
						srcBuffer.append("<div class=\\\\\"articleAssetHeadline\\\\\">" + exhibitDesc + "<\\\\/div>");
					}

					// Tapping the container calls openExhibit in the page script with the image
					// source and the one-based exhibit number.
					srcBuffer.append("<div class=\\\\\"interactive_container\\\\\" id=\\\\\"exhibit_" + assetId + "\\\\\" onClick=\\\\\"mck_insights_js.openExhibit('" + imageSrc + "'," + exhibitIndex + ");\\\\\">");

					srcBuffer.append("<img id=\\\\\"img_exhibit" + index + "\\\\\" aria-describedby=\\\\\"exhibit_desc_" + assetId + "\\\\\" class=\\\\\"exhibit\\\\\" src=\\\\\"" + imageSrc + "\\\\\" type=\\\\\"" + imageType + "\\\\\" \\\\/>");
					srcBuffer.append(exhibitDescriptor);
					srcBuffer.append("</div>");

					String replacementString = srcBuffer.toString();
					// Each $ becomes \$ so that replaceAll below inserts a literal dollar sign
					// instead of reading a group reference.
					replacementString = replacementString.replaceAll("\\$", "\\\\\\$");
					// Replaces every occurrence of this exhibit's placeholder; JSON without a
					// match is written back unchanged.
					jsonStr = jsonStr.replaceAll(placeholderString, replacementString);

					Log.debug("DownloadArticleTask", "Article JSON - " + jsonStr);

					FileUtil.writeString(articleFile, jsonStr);
				} catch (IOException e) {
					Log.error("DownloadArticleTask", e.getLocalizedMessage());
				}
			}
		}

		Log.debug("DownloadArticleTask", "processFullBleedPhotos() " + article.getString("id"));
		ArrayList<FullBleedPhoto> fullBleedPhotos = article.getFullBleedPhotoList();
		String fullBleedArticleId = article.getString("id");

		if (fullBleedPhotos != null && fullBleedPhotos.size() != 0) {
			String filePath = ArticleCacheManager.getArticleDir(getContext(), fullBleedArticleId).getPath();
			for (int index = 0; index < fullBleedPhotos.size(); index++) {
				FullBleedPhoto fbPhoto = fullBleedPhotos.get(index);
				// Entries that carry a video id are skipped here and handled as videos further
				// down.
				if (fbPhoto.getVideoId() == null || fbPhoto.getVideoId().equalsIgnoreCase("")) {
					String contentType = fbPhoto.getImage() != null ? fbPhoto.getImage().getContentType() : null;

					String extension = "";

					if (!TextUtils.isEmpty(contentType) &&
							contentType.contains("png")) {
						extension = ".png";
					} else if (!TextUtils.isEmpty(contentType) &&
							(contentType.contains("jpg") || contentType.contains("jpeg"))) {
						extension = ".jpg";
					} else {
						extension = ".svg";
					}

					String fbPhotoName = "fullbleed" + String.valueOf(index) + extension;

					final String imagePath = new StringBuilder(filePath).append(File.separator)
							.append(fbPhotoName).toString();

					String fbPhotoUrl = fbPhoto.getImage() != null ? fbPhoto.getImage().getMediaURL() : null;

					if (fbPhotoUrl == null || fbPhotoUrl.equalsIgnoreCase("")) {
						Log.debug("DownloadArticleTask", "Skipping Full Bleed Photo For Article ID " + fullBleedArticleId);
						fbPhotoUrl = null;
					} else {
						fbPhotoUrl = fbPhotoUrl.replace(" ", "%20");
						// The remote URL is rebuilt at width 500 before the download, and the
						// markup below references this same rebuilt URL.
						fbPhotoUrl = ImageUtil.buildImageUrl(fbPhotoUrl, 500, null);
					}

					Log.debug("DownloadArticleTask", "downloadFullBleedPhoto() " + fullBleedArticleId);

					if (fbPhotoUrl != null && !fbPhotoUrl.equalsIgnoreCase("null")) {
						downloadImage(fbPhotoUrl, imagePath, ITEM_TYPE_FULLBLEED, getContext().getResources().getInteger(R.integer.image_featured_width));
					}

					Log.debug("DownloadArticleTask", "injectFullBleedIntoArticle() " + fullBleedArticleId);

					try {
						File articleFile = ArticleCacheManager.getArticleFile(getContext(), fullBleedArticleId);

						String respBody = FileUtil.readString(articleFile);

						// The src is the remote URL, not the local fullbleed file. It falls back
						// to the bundled no-image asset when the photo has no URL.
						String formattedPath = fbPhotoUrl;

						String assetId = fbPhoto.getAssetId();
						String exhibitDesc = fbPhoto.getDescription() != null ? fbPhoto.getDescription() : "";

						// The placeholder form is [[FullBleedPhoto <assetId>]], with the word
						// matched in mixed letter case.
						String placeholderString = String.format("\\[\\[[Ff][Uu][Ll][Ll][Bb][Ll][Ee][Ee][Dd][Ph][Hh][Oo][Tt][Oo] %s\\]\\]", assetId);
						StringBuilder stringBuilder = new StringBuilder();
						String exhibitIndex = String.format(" %d", index + 1);
						exhibitDesc = exhibitDesc.replaceAll("\"", "\\\\\\\\\"");
						exhibitDesc = exhibitDesc.replaceAll("/", "\\\\\\\\/");

						if (formattedPath == null) {
							formattedPath = "file:///android_asset/no-image-available.9.png";
						}

						stringBuilder.append("<div class=\\\\\"fullBleedPhoto\\\\\" id=\\\\\"fullbleed_" + assetId + "\\\\\" >");
						stringBuilder.append("<img id=\\\\\"img_exhibit" + index + "\\\\\" class=\\\\\"fullBleedImage\\\\\" src=\\\\\"" + formattedPath + "\\\\\" type=\\\\\"" + "svg+xml" + "\\\\\" \\\\/>");

						// The caption block is added only when a description exists; a null
						// description became "" above so the escaping calls receive a string.
						if (fbPhoto.getDescription() != null) {
							stringBuilder.append("<div class=\\\\\"light-grey-bg-full_bleed\\\\\"><p>" + exhibitDesc + "</p></div>");
						}

						stringBuilder.append("</div>");

						String replacementString = stringBuilder.toString();
						replacementString = replacementString.replaceAll("\\$", "\\\\\\$");
						respBody = respBody.replaceAll(placeholderString, replacementString);

						Log.debug("DownloadArticleTask", "Article JSON - " + respBody);

						FileUtil.writeString(articleFile, respBody);
					} catch (IOException e) {
						Log.error("DownloadArticleTask", e.getLocalizedMessage());
					}
				}

			}
		}

		Log.debug("DownloadArticleTask", "processFullBleedVideos() " + article.getString("id"));

		// Reads the same list again; this pass handles only the entries that carry a video id.
		fullBleedPhotos = article.getFullBleedPhotoList();
		fullBleedArticleId = article.getString("id");

		if (fullBleedPhotos != null) {
			if (fullBleedPhotos.size() != 0) {
				for (int index = 0; index < fullBleedPhotos.size(); ++index) {
					FullBleedPhoto photo = fullBleedPhotos.get(index);
					// The "FullBleedPhoto" prefix travels as the pending entry's asset id, and
					// injectVideo() uses it to recognise full-bleed videos. Asset 42 gives
					// FullBleedPhoto42 and the metadata file brightcoveFullBleedPhoto42.json.
					String videoId = "FullBleedPhoto" + photo.getAssetId();

					String brightcoveId = photo.getVideoId();
					String photoDescription = photo.getDescription();

					if (photo.getVideoId() == null || photo.getVideoId().equalsIgnoreCase("")) {
					} else {
						Video video = new Video();
						video.setAssetId(videoId);
						video.setBrightcoveVideoId(brightcoveId);
						video.setDescription(photoDescription);

						if (videoId.equalsIgnoreCase("") || brightcoveId.equalsIgnoreCase("")) {
						} else {
							downloadBrightcoveVideo(video, fullBleedArticleId);
						}
					}
				}
			}
		}

		Log.debug("DownloadArticleTask", "processVideo() " + article);

		ArrayList<Video> videos = article.getVideoList();
		String videoArticleId = article.getString("id");

		if (videos != null) {
			if (videos.size() != 0) {
				for (int index = 0; index < videos.size(); ++index) {
					Video vid = videos.get(index);

					// Regular videos with an empty asset id or an empty video id are skipped.
					if (vid.getAssetId().equalsIgnoreCase("") || vid.getBrightcoveVideoId().equalsIgnoreCase("")) {
					} else {
						downloadBrightcoveVideo(vid, videoArticleId);
					}
				}
			}
		}

		Log.debug("DownloadArticleTask", "processRelatedArticles() " + article.getString("id"));

		ArrayList<ArticleStub> relatedArticles = article.getRelatedArticles();
		String path = "";

		if (relatedArticles != null && relatedArticles.size() != 0) {
			path = ArticleCacheManager.getArticleDir(getContext(), article.getString("id")).getPath();
			for (int i = 0; i < relatedArticles.size(); ++i) {
				ArticleStub relatedStub = relatedArticles.get(i);
				String relatedArticleId = relatedStub.getString("id");

				ImageList imageList = relatedStub.getImageList();
				if (imageList != null && imageList.size() > 0 && imageList.getImage(0) != null) {
					Image image = imageList.getImage(0);

					String fileExtension = image.getFileExtension();

					String relatedThumbnailUrl = image.getMediaURL();

					relatedThumbnailUrl = relatedThumbnailUrl.replace(" ", "%20");

					StringBuilder thumbnailBuilder = new StringBuilder(path);

					// Related id "r9" with extension "jpg" gives thumbnail_r9.jpg, next to the
					// article's own thumbnail.
					thumbnailBuilder.append(File.separator).append("thumbnail")
							.append("_").append(relatedArticleId);

					String relatedThumbnailPath = thumbnailBuilder.append(".").append(fileExtension).toString();

					if (isInsideDir(path, relatedThumbnailPath)) {
						// Related thumbnails use a fixed width of 200 and are tracked as ordinary
						// thumbnails.
						downloadImage(relatedThumbnailUrl, relatedThumbnailPath, ITEM_TYPE_THUMBNAIL, 200);
					}
				}
			}
		}
	}

	/**
	 * Runs when a video thumbnail reply arrives. It reloads the metadata and the article, lets the
	 * rendering helper rewrite the JSON, and saves the result.
	 */
	@DebugLog
	private void injectVideo(String articleId, String assetId) {
		Log.debug("DownloadArticleTask", "injectVideoIntoArticle() " + articleId);

		contentRenderingUtils = new CommonContentRenderingUtils();

		//Handle injection of Full bleed Video
		if (assetId.startsWith("FullBleedPhoto")) {
			Log.debug("DownloadArticleTask", "injectFullBleedVideoIntoArticle() " + articleId);

			final BrightcoveVideo bVideo;
			try {
				String videoPath;
				bVideo = parseBrightcoveVideo(articleId, assetId);
				File articleDir = ArticleCacheManager.getArticleDir(getContext(), articleId);
				String exhibitPath = articleDir.getPath();
				// The path has no extension and matches the file that downloadVideoThumb() saved,
				// <articleDir>/video<FIELD_ID>.
				exhibitPath = exhibitPath + File.separator + "video" + bVideo.getFIELD_ID();
				videoPath = exhibitPath;
				File articleFile = ArticleCacheManager.getArticleFile(getContext(), articleId);
				String jsonStr = FileUtil.readString(articleFile);
				Article article = ArticleCacheManager.getArticleFromFile(getContext(), articleId);
				String responseBody = contentRenderingUtils.injectFullBleedVideoIntoArticle(articleId, jsonStr, videoPath, bVideo, article);
				FileUtil.writeString(articleFile, responseBody);
			} catch (IOException e) {
				Log.error("DownloadArticleTask", e.getLocalizedMessage());
			}
		}

		try {
			BrightcoveVideo bVideo = parseBrightcoveVideo(articleId, assetId);
			// Without a metadata file there is nothing to inject, and the task simply continues.
			if (bVideo == null) {
				return;
			}

			String videoPath;
			File articleDir = ArticleCacheManager.getArticleDir(getContext(), articleId);
			String exhibitPath = articleDir.getPath();
			exhibitPath = exhibitPath + File.separator + "video" + bVideo.getFIELD_ID();
			videoPath = exhibitPath;
			File articleFile = ArticleCacheManager.getArticleFile(getContext(), articleId);
			String jsonStr = FileUtil.readString(articleFile);

			Article article = ArticleCacheManager.getArticleFromFile(getContext(), articleId);

			String replaceString = contentRenderingUtils.injectVideoIntoArticle(articleId, jsonStr, videoPath, bVideo, article);

			FileUtil.writeString(articleFile, replaceString);
		} catch (IOException e) {
			Log.error("DownloadArticleTask", e.getLocalizedMessage());
		}
	}

	/**
	 * Second step of the video chain. It saves the thumbnail as video<FIELD_ID> and tags the
	 * request with the video's asset id, so the reply can pass it to injectVideo().
	 */
	@DebugLog
	private void downloadVideoThumb(BrightcoveVideo video, String articleId, String videoId) {
		Log.debug("DownloadArticleTask", "downloadBrightcoveVideoThumb() " + articleId);

		String videoPath;
		File dir = ArticleCacheManager.getArticleDir(getContext(), articleId);
		String exhibitPath = dir.getPath();
		exhibitPath = exhibitPath + File.separator + "video" + video.getFIELD_ID();

		videoPath = exhibitPath;

		String thumbnailUrl = video.getThumbnailUrl();

		// Without a thumbnail URL the chain stops here and that video is never injected. The
		// metadata entry is already complete, so the task can still finish.
		if (!isInsideDir(dir.getPath(), videoPath) || thumbnailUrl == null) {
			return;
		}

		downloadImageWithOptions(thumbnailUrl, videoPath, ITEM_TYPE_VIDEO_THUMB, getContext().getResources().getInteger(R.integer.image_featured_width), videoId, null, false);
	}

	/**
	 * Both constructors set the same three fields; they differ only in argument order and logging.
	 */
	@DebugLog
	public DownloadArticleTask(String articleId, boolean addToReadingList, Priority priority) {
		this.articleId = articleId;
		this.priority = priority;
		this.addToReadingList = addToReadingList;
	}

	@DebugLog
	public DownloadArticleTask(String articleId, Priority priority, boolean addToReadingList) {
		Log.debug("DownloadArticleTask", "DownloadArticleTask() " + articleId);

		this.articleId = articleId;
		this.priority = priority;
		this.addToReadingList = addToReadingList;
	}

	/**
	 * Falls back to the application context on first use and keeps it for later calls.
	 */
	private Context getContext() {
		if (context != null) {
			return context;
		}

		context = MeldaBexApp.getAppContext();

		return context;
	}

	/**
	 * A plain sized download with no video id, no aspect ratio and no height mode.
	 */
	private void downloadImage(String image, String output, int itemType, int width) {
		Log.debug("DownloadArticleTask", "makeRequest() " + image);
		downloadImageWithOptions(image, output, itemType, width, null, null, false);
	}

	/**
	 * Registers the request, shapes the URL and starts the agent. Every call in this class passes
	 * maxHeight false, so the width always goes through ImageUtil.buildImageUrl().
	 */
	private void downloadImageWithOptions(String url, String outputPath, int itemType, int width, String videoId, String contentAspectRatio, boolean maxHeight) {
		Log.debug("DownloadArticleTask", "makeRequest() " + url);

		int requestId = nextRequestId();
		// Registration happens before execute(), so the reply finds its entry.
		addPendingDownload(requestId, itemType, videoId);

        if (maxHeight) {
            if (!TextUtils.isEmpty(url)) {
                // Height mode adds its query with ? or & as needed: "a.jpg?x=1" at width 300 with
                // ratio "16:9" becomes "a.jpg?x=1&mh=300&car=16:9".
                url += url.indexOf("?") != -1 ? "&" : "?";
                url += "mh="+width + (contentAspectRatio != null ? "&car=" + contentAspectRatio : "");
            }
        } else {
            url = ImageUtil.buildImageUrl(url, width, contentAspectRatio);
        }

		MeldaBexRequest req = RequestFactory.createWithTag(url, requestId);

		GroundControl.uiAgent(getContext(), new MeldaBexFileDownloadAgent(req, outputPath, requestId))
				.uiCallback(this.listener).bypassCache(true).execute();
	}

	/**
	 * Aborts the task by deleting the whole article directory, so a later execute() starts from
	 * nothing.
	 */
	@DebugLog
	private void onError(String message) {
		Log.debug("DownloadArticleTask", "onError()" + message);

		File destDir = new File(ArticleCacheManager.getArticleDirPath(getContext(), articleId));

		FileUtil.deleteRecursively(destDir);
		pendingDownloads.clear(); // the task is over: later replies must not complete it again

		// TaskComplete is posted on failure too, so receivers cannot tell the outcome from the
		// event type alone.
		EventBus.getDefault().post(new TaskComplete(this));
	}

	/**
	 * Posts TaskComplete first, then the reading-list event when the task was created with that
	 * flag.
	 */
	@DebugLog
	private void onDownloadComplete() {
		Log.debug("DownloadArticleTask", "onDownloadComplete");
		Crittercism.leaveBreadcrumb("onDownloadComplete - " + getArticleId());

		EventBus.getDefault().post(new TaskComplete(this));

		if (addToReadingList) {

			Log.verbose("DownloadArticleTask", "Adding to reading list.");
			EventBus.getDefault().post(new ReadingListEvent(getArticleId(), ReadingListEvent.Type.ADD));
		}
	}

	@Override
	public Priority getPriority() {
		return priority;
	}

	/**
	 * Registers an entry without an asset id.
	 */
	@DebugLog
	public void queueDownload(int requestId, int itemType) {
		this.addPendingDownload(requestId, itemType, null);
	}

	/**
	 * Registering again with the same id replaces the earlier entry.
	 */
	@DebugLog
	public void addPendingDownload(int requestId, int itemType, String assetId) {
		Log.debug("DownloadArticleTask", "addPendingDownload() " + requestId);
		PendingDownload pendingDownload = new PendingDownload(itemType);
		pendingDownload.assetId = assetId;
		this.pendingDownloads.put(requestId, pendingDownload);
	}

	/**
	 * First step of the video chain. It requests the video metadata with policy-key headers and
	 * saves the JSON as brightcove<assetId>.json in the article directory.
	 */
	@DebugLog
	public void downloadBrightcoveVideo(Video video, String articleId) {
		Log.debug("DownloadArticleTask", "downloadBrightcoveVideo() " + articleId);

		// The base URL and the policy key come from native methods on BaseActivity, and the video
		// id is appended as is.
		String url = BaseActivity.getBrightCoveURLJNI() + video.getBrightcoveVideoId();
		String videoPathStr = ArticleCacheManager.getArticleDir(getContext(), articleId).getPath();
		String videoIdStr = video.getAssetId();
		String videoFileStr = "brightcove" + videoIdStr + ".json";
		StringBuilder builder = new StringBuilder(videoPathStr);
		builder.append(File.separator).append(videoFileStr);
		videoPathStr = builder.toString();
		if (!isInsideDir(ArticleCacheManager.getArticleDir(getContext(), articleId).getPath(), videoPathStr)) {
			return;
		}
		MeldaBexRequest req = null;

		int rid = nextRequestId();
		HashMap headerMap = new HashMap();
		headerMap.put("Content-Type", "application/json;pk=" + BaseActivity.getBrightCovePolicyKeyJNI());
		headerMap.put("Authorization", "BCOV-Policy " + BaseActivity.getBrightCovePolicyKeyJNI());
		headerMap.put("BCOV-Policy", BaseActivity.getBrightCovePolicyKeyJNI());
		req = RequestFactory.createWithHeadersAndTag(url, headerMap, rid);
		// The asset id stored here lets the reply locate the saved JSON again.
		addPendingDownload(rid, ITEM_TYPE_BRIGHTCOVE, videoIdStr);

		GroundControl.uiAgent(getContext(), new MeldaBexFileDownloadAgent(req, videoPathStr, rid))
				.uiCallback(this.listener).bypassCache(true).execute();
	}

	@DebugLog
	private BrightcoveVideo parseBrightcoveVideo(String articleId, String videoId) {
		Log.debug("DownloadArticleTask", "parseBrightcoveVideo() " + articleId);

		File articleDir = ArticleCacheManager.getArticleDir(getContext(), articleId);

		String fileName = "brightcove" + videoId + ".json";
		BrightcoveVideo brightcoveVideo = null;
		String filePath;

		try {
			File file;
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(articleDir.getPath()).append(File.separator).append(fileName);
			filePath = stringBuilder.toString();
			file = new File(filePath);

			if (!isInsideDir(articleDir.getPath(), filePath)) {
				return null;
			}

			if (file.exists()) {
				String json = FileUtil.readString(file);

				brightcoveVideo = new GsonBuilder()
						.excludeFieldsWithoutExposeAnnotation()
						.create()
						.fromJson(json, BrightcoveVideo.class);

				// An empty anchor asset id is filled with the id used in the file name.
				if (TextUtils.isEmpty(brightcoveVideo.getFIELD_ANCHOR_ASSET_ID())) {
					brightcoveVideo.setFIELD_ANCHOR_ASSET_ID(videoId);

					FileUtil.writeString(file, json);
				}

				return brightcoveVideo;
			}

			return null;
		} catch (IOException e) {
			Log.warn("DownloadArticleTask", "could not read BrightcoveVideo file ", e);
		}

		return brightcoveVideo;
	}

	/**
	 * Compares canonical paths, which resolves ".." segments and links, and requires the directory
	 * plus a separator as the prefix, so "/cache/a1" does not accept "/cache/a10/x". Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(String dirPath, String filePath) {
		try {
			String base = new File(dirPath).getCanonicalPath() + File.separator;
			return new File(filePath).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public boolean isReadingListEnabled() {
		return addToReadingList;
	}

	public String getArticleId() {
		return this.articleId;
	}

	/**
	 * Post-increment: the first call returns 571 and the next returns 572.
	 */
	public int nextRequestId() {
		return requestCounter++;
	}

	/**
	 * True only when at least one entry exists and every entry is marked completed. The succeeded
	 * flag is not checked, so media with a non-SUCCESS reply still count as done.
	 */
	@DebugLog
	public boolean haveAllRequestsCompleted() {
		Log.debug("DownloadArticleTask", "haveAllRequestsCompleted() ");

		if (pendingDownloads == null) {
			return false;
		}

		// An empty map, as after onError(), reports not complete, so a late reply cannot finish
		// the task.
		if (pendingDownloads.size() <= 0) {
			return false;
		}

		for (int i = 0; i < pendingDownloads.size(); i++) {
			int requestId = pendingDownloads.keyAt(i);

			boolean isComplete = false;
			if (pendingDownloads.get(requestId) != null) {
				isComplete = pendingDownloads.get(requestId).completed;
			}

			// The label is used only for the log line.
			String itemTypeString = "ITEM_TYPE_UNKNOWN";

			switch (pendingDownloads.valueAt(i).itemType) {
				case DownloadArticleTask.ITEM_TYPE_ARTICLE:
					itemTypeString = "ITEM_TYPE_ARTICLE";
					break;
				case DownloadArticleTask.ITEM_TYPE_BRIGHTCOVE:
					itemTypeString = "ITEM_TYPE_BRIGHTCOVE";
					break;
				case DownloadArticleTask.ITEM_TYPE_EXHIBIT:
					itemTypeString = "ITEM_TYPE_EXHIBIT";
					break;
				case DownloadArticleTask.ITEM_TYPE_THUMBNAIL:
					itemTypeString = "ITEM_TYPE_THUMBNAIL";
					break;
				case DownloadArticleTask.ITEM_TYPE_VIDEO_THUMB:
					itemTypeString = "ITEM_TYPE_VIDEO_THUMB";
					break;
				case DownloadArticleTask.ITEM_RELATED_ARTICLE_THUMBNAIL:
					itemTypeString = "ITEM_RELATED_ARTICLE_THUMBNAIL";
					break;
				case DownloadArticleTask.ITEM_TYPE_FULLBLEED:
					itemTypeString = "ITEM_TYPE_FULLBLEED";
			}

			Log.debug("haveAllRequestsCompleted", "Article " + articleId + " Item Type " + itemTypeString + " Downloadeded " + isComplete);
			if (!isComplete) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The article id also serves as the task's id.
	 */
	@Override
	public String getId() {
		return this.articleId;
	}

	/**
	 * One in-flight request: the listener sets completed when the reply arrives, and succeeded
	 * records whether the result was SUCCESS.
	 */
	class PendingDownload {
		/*
		 * Asset ID of the object that is being downloaded, if any.
		 */
		String assetId;
		int itemType;
		boolean completed;
		boolean succeeded;

		public PendingDownload(int itemType) {
			this.itemType = itemType;
		}
	}
}
