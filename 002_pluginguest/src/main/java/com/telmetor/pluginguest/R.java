package com.telmetor.pluginguest;

public final class R {
    public static final class attr {
        /**  视图边框宽度的尺寸 
 <p>Must be a dimension value, which is a floating point number appended with a units abbreviation.
Examples include 14pt, 14px, 14dp, 14sp, 14in, 14mm, and 14 (which defaults to pixels). 
         */
        public static final int border_width=0x7f010000;
        /**  视图边框的颜色及透明度,#AARRGGBB 
         */
        public static final int border_color=0x7f010001;
    }
    public static final class dimen {
        /**  widget的边距大小 
         */
        public static final int widget_margin=0x7f040000;
    }
    public static final class drawable {
        /**  大图占位图 
         */
        public static final int bk_default=0x7f020000;
        /**  进入箭头图标 
         */
        public static final int icon_rightarrow=0x7f020001;
    }
    public static final class id {
        /**  角色、嘉宾简介显示区域 
         */
        public static final int actor_des_layout=0x7f050002;
        /**  内容
         */
        public static final int actor_desc=0x7f050004;
        /**  图标显示区域，与actor_item有关 
         */
        public static final int actor_img_group=0x7f050001;
        /**  角色标记
         */
        public static final int actor_played=0x7f050005;
        /**  title
         */
        public static final int actor_title=0x7f050003;
        /**  角色或者嘉宾主图区域 
         */
        public static final int actor_layout=0x7f050000;
        /**  嘉宾图标显示区域 
         */
        public static final int guest_group=0x7f050006;
        /**  嘉宾角色
         */
        public static final int guest_des=0x7f050009;
        /**  嘉宾简介显示区域 
         */
        public static final int guest_des_layout=0x7f050007;
        /**  名称显示
         */
        public static final int guest_name=0x7f050008;
        /**  嘉宾列表区域 
         */
        public static final int guest_widget_group=0x7f05000f;
        /**  头部区域的色
         */
        public static final int header_flag=0x7f05000b;
        /**  头部标题显示
         */
        public static final int header_widget_title=0x7f05000c;
        /**  头部区域，可点击进入二级页面 
         */
        public static final int header_widget_layout=0x7f05000a;
        /**  头部右侧二级页面菜单说明文本 
         */
        public static final int header_widget_more=0x7f05000d;
        /**  头部右侧二级页面菜单的可点击小箭头图标 
         */
        public static final int header_widget_arrow=0x7f05000e;
    }
    public static final class layout {
        /**  更多角色显示项布局 
         */
        public static final int actor_item=0x7f030000;
        /**  每个嘉宾信息展示的布局模块 
         */
        public static final int item_guest=0x7f030001;
        /**  嘉宾widget布局模块 
         */
        public static final int widget_guest=0x7f030002;
    }
    public static final class styleable {
        /** Attributes that can be used with a CircleImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CircleImageView_border_color com.telmetor.pluginguest:border_color}</code></td><td> 描述视图边框的颜色及透明度,#AARRGGBB</td></tr>
           <tr><td><code>{@link #CircleImageView_border_width com.telmetor.pluginguest:border_width}</code></td><td> 描述视图边框宽度的尺寸
          <p>Must be a dimension value, which is a floating point number appended with a units abbreviation.
Examples include 14pt, 14px, 14dp, 14sp, 14in, 14mm, and 14 (which defaults to pixels).</td></tr>
           </table>
           @see #CircleImageView_border_color
           @see #CircleImageView_border_width
         */
        public static final int[] CircleImageView = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.telmetor.pluginguest.R.attr#border_color}
          attribute's value can be found in the {@link #CircleImageView} array.


          <p>Description:  描述视图边框的颜色及透明度,#AARRGGBB 
          <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
		"<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
		"<code>#<i>aarrggbb</i></code>".
          @attr name com.telmetor.pluginguest:border_color
        */
        public static final int CircleImageView_border_color = 1;
        /**
          <p>This symbol is the offset where the {@link com.telmetor.pluginguest.R.attr#border_width}
          attribute's value can be found in the {@link #CircleImageView} array.


          <p>Description:  描述视图边框宽度的尺寸 
        *
        * <p>This may also be a reference to a resource (in the form
        * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
        * theme attribute (in the form
        * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
        * containing a value of this type.
          <p>Must be a dimension value, which is a floating point number appended with a units abbreviation.
Examples include 14pt, 14px, 14dp, 14sp, 14in, 14mm, and 14 (which defaults to pixels).
          @attr name com.telmetor.pluginguest:border_width
        */
        public static final int CircleImageView_border_width = 0;
    };
}
