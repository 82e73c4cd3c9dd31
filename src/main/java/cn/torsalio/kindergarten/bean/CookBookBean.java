package cn.torsalio.kindergarten.bean;

/**
 * Description:食谱 (an item of CookBookList; the code reads none of its fields)
 */
public class CookBookBean {
}
