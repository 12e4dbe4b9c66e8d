/*
 * Plain data holder for a third-level product category: id, name, parent id and sort key.
 */
package com.jalravex.hebeiyidong.util;

/**
 * 商品分类（第三级）
 */
public class SubCategory {
    public String subCategoryId;
    public String subCategoryName;
    public String subCategoryParentId;
    public String subCategorySortId;
}
