/*
 * Turns each Article into a list row: an HTML title in a web view, the date, a thumbnail and a
 * download/delete button. Rows are recycled, and the looked-up child views are kept in a
 * ViewHolder stored as the row's tag. The title is bold while the article has no recorded views,
 * and ruby readings are removed when the furigana preference says to hide them. The download and
 * delete listeners each swap in the other one after acting, so the button changes state without
 * the row being bound again.
 */
package com.velnelia.language.e2l.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnelia.helper.FileHelper;
import com.velnelia.helper.UrlHelper;
import com.velnelia.language.e2l.ejn.ArticleListActivity;
import com.velnelia.language.e2l.ejn.ArticleManager;
import com.velnelia.language.e2l.ejn.R;
import com.velnelia.language.e2l.helpers.DownloadHelper;
import com.velnelia.language.e2l.helpers.PreferenceHelper;
import com.velnelia.language.e2l.helpers.ToastUtils;
import com.velnelia.language.e2l.objects.Article;
import com.velnelia.language.e2l.task.LoadArticleDetailTask;
import com.velnelia.language.e2l.view.NonClickableWebView;
import com.bumptech.glide.Glide;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ArticleAdapter extends ArrayAdapter<Article> {
    /**
     * Static and set again by every constructor, so all instances share the inflater from the most
     * recently built adapter.
     */
    private static LayoutInflater inflater = null;
    Context context;

    public ArticleAdapter(Context context, List<Article> arrResult) {
        super(context, 0, arrResult);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * The holder is only created when a row is first inflated, so the web view settings are
     * applied once per row view, not on every bind.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final Article article = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.article_in_list, parent, false);

            ViewHolder viewHolder = new ViewHolder();

            viewHolder.wvTitle = convertView.findViewById(R.id.article_title);
            WebSettings settings = viewHolder.wvTitle.getSettings();
            settings.setDefaultTextEncodingName("utf-8");
            settings.setDefaultFontSize(ArticleManager.LIST_ARTICLE_TITLE_SIZE);

            viewHolder.ivThumb = convertView.findViewById(R.id.article_thumbnail);
            viewHolder.ibnDownload = convertView.findViewById(R.id.article_download);
            viewHolder.tvTime = convertView.findViewById(R.id.article_time);
            convertView.setTag(viewHolder);
        }

        // A recycled view keeps the holder made at inflation, so every field below must be reset
        // here for the new article.
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // A view count above zero means the article has been opened, so only unread articles (view
        // 0) get the strong wrapper.
        if (article.view > 0) {
            holder.wvTitle.loadDataWithBaseURL(null, "<body style=\"margin: 0; padding: 0\">" + getStringWithoutRuby(article.title) + "</body>", "text/html", "utf-8", null);
        } else {
            holder.wvTitle.loadDataWithBaseURL(null, "<body style=\"margin: 0; padding: 0\"><strong>" + getStringWithoutRuby(article.title) + "</strong></body>", "text/html", "utf-8", null);
        }

        holder.tvTime.setText(article.date);

        // The thumbnail source is chosen in a fixed order: the in-memory image, then the
        // downloaded file, then the cached file, then the URL from getImg(). Glide shows the
        // default thumbnail until the load finishes.
        if (article.image != null) {
            Glide.with(context).load(article.image).placeholder(R.drawable.default_thumbnail_ejn).into(holder.ivThumb);
        } else if (FileHelper.checkFileExistence(article.downloadImgPath)) {
            Glide.with(context).load(article.downloadImgPath).placeholder(R.drawable.default_thumbnail_ejn).into(holder.ivThumb);
        } else if (FileHelper.checkFileExistence(article.imgCacheUrl)) {
            Glide.with(context).load(article.imgCacheUrl).placeholder(R.drawable.default_thumbnail_ejn).into(holder.ivThumb);

        } else {
            Glide.with(context).load(article.getImg())
                    .placeholder(R.drawable.default_thumbnail_ejn).into(holder.ivThumb);
        }

        // The button only shows when all three static flags in ArticleListActivity hold. Otherwise
        // it is GONE, so a recycled row never shows a stale button.
        if (ArticleListActivity.isUnlockerInstalled && !ArticleListActivity.isOfflineMode && ArticleListActivity.isWritePermissionGranted) {
            holder.ibnDownload.setVisibility(View.VISIBLE);
            if (article.IsOfflineReady()) {
                holder.ibnDownload.setImageResource(R.drawable.ic_action_downloaded);
                holder.ibnDownload.setOnClickListener(getDeleteOnclickListener(article, holder));
            } else {
                holder.ibnDownload.setImageResource(R.drawable.ic_action_download);
                holder.ibnDownload.setOnClickListener(getDownloadOnclickListener(article, holder));
            }
        } else {
            holder.ibnDownload.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * With the preference on, the string is parsed as HTML, every rt element is dropped and the
     * rebuilt document is returned. For "<ruby>漢字<rt>かんじ</rt></ruby>" only 漢字 is left inside ruby.
     * With the preference off, the input comes back unchanged.
     */
    protected String getStringWithoutRuby(String string) {
        if (PreferenceHelper.getHideFurigana(context)) {
            Document document = Jsoup.parse(string);
            document.getElementsByTag("rt").remove();
            string = document.html();
        }

        return string;
    }

    /**
     * Deletes the downloaded image and mp3 at the article's paths, then turns the button back into
     * a download button wired to the opposite listener.
     */
    protected View.OnClickListener getDeleteOnclickListener(final Article article, final ViewHolder holder) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FileHelper.deleteDir(article.downloadImgPath);
                FileHelper.deleteDir(article.downloadMp3Path);

                ToastUtils.show(context, context.getString(R.string.delete) + " " + UrlHelper.getFileName(article.downloadMp3Path));
                holder.ibnDownload.setImageResource(R.drawable.ic_action_download);
                holder.ibnDownload.setOnClickListener(getDownloadOnclickListener(article, holder));
            }
        };
    }

    /**
     * Does nothing if the article is already offline-ready. Otherwise it starts the detail task
     * and both file downloads, then flips the button to the delete state at once, without waiting
     * for the downloads to finish.
     */
    protected View.OnClickListener getDownloadOnclickListener(final Article article, final ViewHolder holder) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!article.IsOfflineReady()) {
                    LoadArticleDetailTask loadArticleDetailTask = new LoadArticleDetailTask(context, null, true);
                    loadArticleDetailTask.execute(article);

                    DownloadHelper.download(context, article.imgUrl, article.downloadImgPath);
                    DownloadHelper.download(context, article.mp3Url, article.downloadMp3Path);

                    ToastUtils.show(context, context.getString(R.string.download) + " " + UrlHelper.getFileName(article.downloadMp3Path));
                    holder.ibnDownload.setImageResource(R.drawable.ic_action_downloaded);
                    holder.ibnDownload.setOnClickListener(getDeleteOnclickListener(article, holder));
                }
            }
        };
    }

    /**
     * Holds the row's child views so getView does not repeat findViewById on recycled rows.
     */
    static class ViewHolder {
        ImageView ivThumb;
        NonClickableWebView wvTitle;
        TextView tvTime;
        ImageButton ibnDownload;
    }
}
