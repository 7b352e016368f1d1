/*
 * Shows a list of article links and reports the one chosen. setArticles supplies the full article
 * list, and showArticles installs an adapter over the links. Each row looks up its Article by the
 * link's index into that list, so setArticles must come before rows are drawn. A click sends
 * SELECT_ARTICLE_CMD with the clicked ArticleLink as obj.
 */
package com.bn.nook.rdrpcommon.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bn.nook.rdrpcommon.R;
import com.bn.nook.rdrpcommon.model.Article;
import com.bn.nook.rdrpcommon.model.Page;

import java.util.ArrayList;
import java.util.List;

public class SelectArticleView extends FrameLayout {
   public static final int SELECT_ARTICLE_CMD = 7800;

   private ListView list;
   private Handler handler;
   private ArrayList<Article> articles;

   public SelectArticleView(Context context) {
      this(context, null);
   }
   
   public SelectArticleView(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   public void setHandler(Handler handler) {
      this.handler = handler;
   }

   public void setArticles(ArrayList<Article> articles) {
      this.articles = articles;
   }
   
   private void init() {
      LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflates into this view, so articles_list must exist in select_article.
      inflater.inflate(R.layout.select_article, this, true);
      list = (ListView)findViewById(R.id.articles_list);
      list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
               if(handler != null) {
                  // getItemAtPosition returns the adapter's item, the ArticleLink rather than the
                  // Article; with no handler set the click is dropped.
                  handler.obtainMessage(SELECT_ARTICLE_CMD, adapterView.getItemAtPosition(i)).sendToTarget();
               }
            }
      });
   }

   public void showArticles(List<Page.ArticleLink> articleIndexes) {
      list.setAdapter(new ArticleSelectionAdapter(articleIndexes));
   }
   
   private class ArticleSelectionAdapter extends BaseAdapter {

      private List<Page.ArticleLink> articleIndexes;
      
      public ArticleSelectionAdapter(List<Page.ArticleLink> articleIndexes) {
         this.articleIndexes = articleIndexes;
      }

      @Override
      public int getCount() {
         return articleIndexes.size();
      }

      @Override
      public Object getItem(int i) {
         return articleIndexes.get(i);
      }

      @Override
      public long getItemId(int i) {
         return i;
      }

      @Override
      public View getView(int i, View convertView, ViewGroup viewGroup) {
         View row = convertView;
         ViewHolder holder;
         // A recycled row carries its ViewHolder in its tag, so findViewById runs only when a row
         // is first inflated.
         if (row == null) {
            row = View.inflate(getContext(),
                    R.layout.select_article_list_item, null);
            holder = new ViewHolder();
            holder.title = ((TextView)row.findViewById(R.id.title));
            holder.summary = ((TextView)row.findViewById(R.id.summary));
            row.setTag(holder);
         } else {
            holder = ((ViewHolder)row.getTag());
         }

         // The link's index must lie within articles; otherwise get throws.
         Article a = articles.get(articleIndexes.get(i).getIndex());

         holder.title.setText(a.getTitle());
         // A null or empty summary hides the view; VISIBLE is set explicitly because a recycled
         // row may have been hidden.
         if(a.getSummary() != null && a.getSummary().length() > 0) {
            holder.summary.setText(a.getSummary());
            holder.summary.setVisibility(View.VISIBLE);
         }
         else {
            holder.summary.setVisibility(View.GONE);
         }
         
         return row;
      }
   }

   private static class ViewHolder {
      TextView title;
      TextView summary;
   }
}
