package cn.torsalio.kindergarten.ui.message;

import cn.torsalio.kindergarten.bean.Image;

import java.util.List;

/**
 * A folder of pictures on the device, as the picture picker lists it.
 */
public class Folder {
    public String name;
    public String path;
    public Image cover;
    public List<Image> images;
}
