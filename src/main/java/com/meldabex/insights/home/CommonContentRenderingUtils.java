/*
 * Replaces embed markers such as [[Video id]] and [[FullBleedPhoto id]] in article HTML with
 * clickable markup that passes a clip's name, MP4 source and id to mck_insights_js.playVideo. Each
 * public inject method looks up caption text in the Article by asset id and escapes the Brightcove
 * fields. It then builds the markup in a StringBuilder and swaps it in with String.replaceAll.
 * Because replaceAll consumes one level of backslashes, the inserted markup ends up with \" for
 * its quotes and \/ in most closing tags and poster paths. Any exception leaves the HTML exactly
 * as passed in.
 */
package com.meldabex.insights.home;

import android.util.Log;

import com.meldabex.insights.data.Article;
import com.meldabex.insights.data.BrightcoveVideo;
import com.meldabex.insights.data.FullBleedPhoto;
import com.meldabex.insights.data.PosterThumbnailSources;
import com.meldabex.insights.data.Video;
import com.meldabex.insights.data.VideoSource;
import com.meldabex.insights.tools.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class CommonContentRenderingUtils {
  private static final String TAG = "CommonContentRenderingUtils";

  // Kinds of video looked up by getVideoDescription()
  private static final int VIDEO_INDICATOR = 0;
  private static final int FULL_BLEED_INDICATOR = 1;

  /**
   * Text removed from a full-bleed anchor asset id to get the id used in the marker and the
   * description lookup.
   */
  private static final String FULLBLEED_PHOTO_INDICATOR = "FullBleedPhoto";

  public CommonContentRenderingUtils() {
    super();
  }


  /**
   * Replaces every [[Video <assetId>]] marker in html with a video block, where assetId is the
   * Brightcove object's anchor asset id; returns html unchanged when any step throws.
   */
  public String injectVideoIntoArticle(String articleId,
                                       String html,
                                       String posterImagePath,
                                       BrightcoveVideo brightcoveVideo,
                                       Article article) {
    Log.d(TAG, "injectVideoIntoArticle() " + articleId);

    try {
      String embedTag;

      String assetId = brightcoveVideo.getFIELD_ANCHOR_ASSET_ID();
      String headline = this.getVideoHeadline(articleId, assetId, article);
      // Both come from the first entry in the Article's video list whose asset id equals assetId;
      // either may be null and is then left out of the markup.
      String description = this.getVideoDescription(articleId, assetId, VIDEO_INDICATOR, article);
      // Collect all the data
      String bcVideoId = this.addSpecialCharacterEscapes(brightcoveVideo.getFIELD_ID());
      // These values land inside single-quoted arguments of the onClick call, so quotes,
      // apostrophes and backslashes are turned into entities first.
      String bcVideoName = this.addSpecialCharacterEscapes(brightcoveVideo.getFIELD_NAME());

      // Find the video source
      VideoSource videoSource = brightcoveVideo.getFIELD_SOURCES().get(Math.min(2, brightcoveVideo.getFIELD_SOURCES().size() - 1));
      // The source above is taken at index min(2, size-1): the third entry, or the last when there
      // are fewer, so two sources give index 1; an empty list gives -1, get throws and html comes
      // back unchanged.
      String mp4VideoSrc = this.addSpecialCharacterEscapes(videoSource.getFIELD_SRC());

      // Collect the Poster/Thumbnail source
      String posterImageSrc;

      // For assetId "42" this matches "[[Video 42]]" and "[[video 42]]"; only the first letter's
      // case may vary.
      embedTag = String.format("\\[\\[[vV]ideo %s\\]\\]", assetId);

      // The replacement text turns each slash left by encodeUrl into two backslashes and a slash,
      // and the final replaceAll consumes one backslash, so the page gets "file:\/\/...".
      posterImageSrc = StringUtils.encodeUrl("file://" + posterImagePath).replaceAll("\\/", "\\\\\\\\\\/");

      // Fall back to the remote poster when there is no local image
      File posterFile = new File(posterImagePath);
      // File.length() is 0 for a missing file, so this branch runs whenever the file does not
      // exist; the first remote poster src is then used as is, without the slash escaping, and an
      // empty poster list throws into the catch.
      if ((!posterFile.exists()) && (posterFile.length() == 0)) {
        PosterThumbnailSources posterthumbnailSource = brightcoveVideo.getFIELD_POSTER_SRC().get(0);
        posterImageSrc = posterthumbnailSource.getFIELD_SRC();
      }

        StringBuilder strHtml = new StringBuilder();
        // Each \\\" in these literals is two backslashes and a quote, which the final regex
        // replacement reduces to \"; "<\\/div>" likewise becomes "<\/div>".
        strHtml.append("<div class=\\\\\"articleVideoDiv\\\\\">");
        strHtml.append("<div class=\\\\\"articleAssetSeparatorTop\\\\\"><\\\\/div>");
        strHtml.append("<div class=\\\\\"articleAssetTitle\\\\\">Video</div>");
        if (!StringUtils.isEmpty(headline)) {
          // A quote in the headline becomes \\" here and \" after the final replacement, matching
          // the escaped attribute quotes.
          strHtml.append("<div class=\\\\\"articleAssetHeadline\\\\\">" + headline.replaceAll("\"","\\\\\\\\\"") + "<\\\\/div>");
        }
        if (!StringUtils.isEmpty(description)) {
          strHtml.append("<div class=\\\\\"articleAssetDescription\\\\\">" + description.replaceAll("\"","\\\\\\\\\"") + "<\\\\/div>");
        }
        strHtml.append("<div class=\\\\\"video_container\\\\\" id=\\\\\"video_" + bcVideoId + "\\\\\" onClick=\\\\\"mck_insights_js.playVideo('" + bcVideoName + "','" + mp4VideoSrc + "','" + bcVideoId + "');\\\\\">");
        strHtml.append("<img id=\\\\\"img_video" + bcVideoId + "\\\\\" class=\\\\\"video\\\\\"  src=\\\\\"" + posterImageSrc + "\\\\\" \\\\/>");
        strHtml.append("<span class=\\\\\"video_overlay\\\\\"\\\\/>");
        strHtml.append("</div>");
        strHtml.append("</div>");

      // Fix dollar signs
        String strHtmlFinal = strHtml.toString().replaceAll("\\$", "\\\\\\$");
        // replaceAll reads backslashes and "$" in the replacement as escapes, which is why one
        // backslash level and each "\$" are consumed here; every matching marker in html is
        // replaced, not just the first.
        return html.replaceAll(embedTag, strHtmlFinal);

    } catch (Exception ex) {
      Log.e(TAG, ex.getLocalizedMessage());
      return html;
    }
  }


  /**
   * Process a full bleed video.
   */
  public String injectFullBleedVideoIntoArticle(String articleId,
                                                String html,
                                                String posterImagePath,
                                                BrightcoveVideo brightcoveVideo,
                                                Article article) {
    Log.d(TAG, "injectFullBleedVideoIntoArticle() " + articleId);

    try {
      String embedTag;

      String anchorAssetId = brightcoveVideo.getFIELD_ANCHOR_ASSET_ID();
      // Every occurrence of the indicator is removed, so an anchor id "FullBleedPhoto7" gives "7".
      String assetId = anchorAssetId.replaceAll(FULLBLEED_PHOTO_INDICATOR, "");
      // The headline is looked up with the unstripped anchor id and the result is discarded, so
      // full-bleed markup has no headline.
      this.getVideoHeadline(articleId, anchorAssetId, article);
      // The description comes from the Article's full-bleed photo list, not its video list.
      String description = this.getVideoDescription(articleId, assetId, FULL_BLEED_INDICATOR, article);

      // Collect all the data
      String bcVideoId = this.addSpecialCharacterEscapes(brightcoveVideo.getFIELD_ID());
      String bcVideoName = this.addSpecialCharacterEscapes(brightcoveVideo.getFIELD_NAME());

      // Find the video source
      VideoSource videoSource = brightcoveVideo.getFIELD_SOURCES().get(Math.min(2, brightcoveVideo.getFIELD_SOURCES().size() - 1));
      String mp4VideoSrc = this.addSpecialCharacterEscapes(videoSource.getFIELD_SRC());

      // Collect the Poster/Thumbnail source
      String posterImageSrc;

      // One character class per letter makes the whole word case-insensitive, so "[[fullbleedphoto
      // 7]]" and "[[FULLBLEEDPHOTO 7]]" both match for assetId "7".
      embedTag = String.format("\\[\\[[Ff]" +
                               "[Uu]" +
                               "[Ll]" +
                               "[Ll]" +
                               "[Bb]" +
                               "[Ll]" +
                               "[Ee]" +
                               "[Ee]" +
                               "[Dd]" +
                               "[Pp]" +
                               "[Hh]" +
                               "[Oo]" +
                               "[Tt]" +
                               "[Oo]" +
                               " %s\\]\\]", assetId);

      // There is no remote-poster fallback here; the local path is used whether or not the file
      // exists.
      posterImageSrc = StringUtils.encodeUrl("file://" + posterImagePath).replaceAll("\\/", "\\\\\\\\\\/");

      StringBuilder strHtml = new StringBuilder();

      strHtml.append("<div class=\\\\\"fullBleedPhoto\\\\\" id=\\\\\"video_" + bcVideoId + "\\\\\" onClick=\\\\\"mck_insights_js.playVideo('" + bcVideoName + "','" + mp4VideoSrc + "','" + bcVideoId + "');\\\\\">");

      strHtml.append("<img id=\\\\\"video_" + bcVideoId + "\\\\\" class=\\\\\"fullBleedImage\\\\\" src=\\\\\"" + posterImageSrc + "\\\\\"/>");
      strHtml.append("<div class=\\\\\"video_overlay full_bleed_video_overlay\\\\\" >");
      strHtml.append("</div>");

      // Only null is skipped, so an empty description still emits an empty caption div.
      if (description != null) {
        strHtml.append("<div class=\\\\\"light-grey-bg-full_bleed\\\\\"><p>" + description.replaceAll("\"","\\\\\\\\\"") + "</p></div>");
      }
      strHtml.append("</div>");

      String strHtmlFinal = strHtml.toString().replaceAll("\\$", "\\\\\\$");

      return html.replaceAll(embedTag, strHtmlFinal);

    } catch (Exception ex) {
      Log.e(TAG, ex.getLocalizedMessage());
      return html;
    }
  }


  /**
   * Find the headline from the article.
   *
   * @return headline
   */
  private String getVideoHeadline(String articleId,
                                  String videoID,
                                  Article article) {
    Log.d(TAG, "getVideoHeadline() " + articleId);

    // With either id null the article is not searched.
    if ((articleId == null) ||
        (videoID == null)) {
      return null;
    }

    String headline = null;

    try {
      ArrayList<Video> videos =
              article.getVideoList();

      if ((videos != null) &&
          (videos.size() > 0)) {
        // The first matching entry wins; a null article or null list element throws, is logged as
        // a warning, and null is returned.
        for (Video video : videos) {
          String currentVideoID = video.getAssetId();
          if (videoID.equals(currentVideoID)) {
            headline = video.getHeadline();
            break;
          }
        }
      }
    } catch (Exception ex) {
      Log.w(TAG,
            "Could not retrieve video headline ",
            ex);
    }

    return headline;
  }

  /**
   * Find the video description from the article.
   *
   * @return description
   */
  private String getVideoDescription(String articleId,
                                     String videoID,
                                     int videoKind,
                                     Article article) {
    Log.d(TAG, "getVideoDescription() " + articleId);

    if ((articleId == null) ||
        (videoID == null)) {
      return null;
    }

    String description = null;

    try {
      // videoKind picks which article list is searched; any other value returns null.
      switch (videoKind) {
        case VIDEO_INDICATOR:
          ArrayList<Video> videos =
                  article.getVideoList();

          if ((videos != null) &&
              (videos.size() > 0)) {
            for (Video video : videos) {
              String currentVideoID = video.getAssetId();
              if (videoID.equals(currentVideoID)) {
                description = video.getDescription();
                // Only literal lowercase <p> and </p> tags are removed, so "<p>Hi</p>" gives "Hi";
                // a null description makes replaceAll throw, the catch logs it and null is
                // returned.
                description = description.replaceAll("<p>","");
                description = description.replaceAll("</p>","");
                break;
              }
            }
          }
          break;

        case FULL_BLEED_INDICATOR:
          ArrayList<FullBleedPhoto> fullBleedVideos =
                  article.getFullBleedPhotoList();

          if ((fullBleedVideos != null) &&
              (fullBleedVideos.size() > 0)) {
            // Matching here works like the video case, but against the stripped full-bleed asset
            // id.
            for (FullBleedPhoto video : fullBleedVideos) {
              String currentVideoID = video.getAssetId();
              if (videoID.equals(currentVideoID)) {
                description = video.getDescription();
                description = description.replaceAll("<p>","");
                description = description.replaceAll("</p>","");
                break;
              }
            }
          }
          break;


        default:
          break;
      }

    } catch (Exception ex) {
      Log.w(TAG,
            "Could not retrieve video description ",
            ex);
    }

    return description;
  }


  /**
   * Prepares text for a single-quoted JavaScript argument inside an HTML attribute: a quote
   * becomes &quot;, a backslash becomes two &#92; entities and an apostrophe becomes &#92;&#39;,
   * which decode to \\ and \', so "It's" gives "It&#92;&#39;s". A null input throws, which the
   * calling inject method catches.
   */
  private String addSpecialCharacterEscapes(String in) {
    Log.d(TAG, "addSpecialCharacterEscapes() " + in);

    // Add escape characters for quotes and backslashes
    String out =
        in.replaceAll("\"", "&quot;").replaceAll("\\\\", "&#92;&#92;").replaceAll("'", "&#92;&#39;");

    Log.d(TAG, "addSpecialCharacterEscapes() - relaced quotes " + out);

    return out;
  }
}
