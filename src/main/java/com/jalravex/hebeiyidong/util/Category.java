/*
 * Plain data holder for a second-level product category: id, name, parent id, sort key and its
 * child subcategories.
 */
package com.jalravex.hebeiyidong.util;

import java.util.ArrayList;

/**
 * 商品分类（第二级），带下级分类列表
 */
public class Category {
    public String categoryId;
    public String categoryName;
    public String categoryParentId;
    public String categorySortId;
    public ArrayList<SubCategory> subcategory = new ArrayList<SubCategory>();
}
