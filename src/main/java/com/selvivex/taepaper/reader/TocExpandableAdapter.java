/*
 * Adapts a flat list of table-of-contents headers and a map from each header to its child entries
 * into an expandable list of rows. Groups and children are looked up by position: group index into
 * groupHeader, then that header as the key into childData, then child index into the returned
 * list. Both row kinds inflate the same toc_element layout and restyle it on each call. Every
 * header in groupHeader must be a key in childData, because counts and children are read through
 * that map without a fallback.
 */
package com.selvivex.taepaper.reader;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selvivex.taepaper.R;

import java.util.HashMap;
import java.util.List;

public class TocExpandableAdapter extends BaseExpandableListAdapter {

      Context context;
      HashMap<TocElement, List<TocElement>> childData;
      List<TocElement> groupHeader;


      public TocExpandableAdapter(Context context, List<TocElement> groupHeader,
                                  HashMap<TocElement, List<TocElement>> childData){
              this.childData = childData;
              this.groupHeader = groupHeader;
              this.context = context;
      }

      @Override
      public int getGroupCount() {
            return groupHeader.size();
      }

      @Override
      public int getChildrenCount(int groupPosition) {
            // The header at this position is the map key, so the count is the size of that
            // header's child list.
            return childData.get(groupHeader.get(groupPosition)).size();
      }

        @Override
        public Object getGroup(int groupPosition) {
            return groupHeader.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childData.get(groupHeader.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions and hasStableIds reports false, so the list view does not
            // treat ids as identity across data changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }


      @Override
      public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            if (convertView == null) {
                  LayoutInflater inflater = (LayoutInflater) context
                              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  convertView = inflater.inflate(R.layout.toc_element, null);
            }

            // Style and text are set on every call, because a recycled view still carries whatever
            // was applied to it last.
            TextView title = (TextView) convertView.findViewById(R.id.title);

            // The first group is highlighted in the brand color and shows the element's alternate
            // title; every later group is black and shows its toString text.
            if(groupPosition == 0) {
                  title.setTextColor(context.getResources().getColor(R.color.brandColor));
            }else {
                  title.setTextColor(context.getResources().getColor(android.R.color.black));
            }
            if(groupPosition == 0){
                  title.setText(groupHeader.get(groupPosition).getAlternateTitle());
            }else{
                  title.setText(groupHeader.get(groupPosition).toString());
            }
            title.setTypeface(null, Typeface.BOLD);

            // A group with no children is expanded as soon as it is drawn; this assumes the parent
            // is an ExpandableListView.
            if (getChildrenCount(groupPosition) == 0) {
                  ((ExpandableListView) parent).expandGroup(groupPosition);
            }
            return convertView;
      }

      @Override
      public View getChildView(int groupPosition, int childPosition,
                  boolean isLastChild, View convertView, ViewGroup parent) {

            if (convertView == null) {
                  LayoutInflater inflater = (LayoutInflater) context
                              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  convertView = inflater.inflate(R.layout.toc_element, null);
            }

            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView bullets = (TextView) convertView.findViewById(R.id.bullets);

            // Children are reset to normal weight because the same layout is drawn bold for group
            // rows.
            title.setTypeface(null, Typeface.NORMAL);

            title.setText(childData.get(groupHeader.get(groupPosition)).get(childPosition).toString());

            String bulletPoints = "";

            // Indent is one space per level beyond the first, e.g. level 3 gives two spaces, while
            // level 1 or lower gives an empty string.
            for(int i = 0; i < childData.get(groupHeader.get(groupPosition)).get(childPosition).level - 1; i++){
                  bulletPoints += " ";
            }

            bullets.setText(bulletPoints);

            return convertView;
      }

       @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
       }

}
