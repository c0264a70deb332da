package app.editor.viewmodel;

import androidx.lifecycle.h0_2;
import androidx.lifecycle.u_2;

import com.evrovex.puzzle.model.ColorModel;

import d9.l_2;

import java.util.ArrayList;
import java.util.List;

import r8.f_2;

/**
 * 颜色列表视图模型
 */
public final class ColorViewModel extends h0_2 {

    // 可选颜色列表
    public List<ColorModel> colors = new ArrayList<>();

    // 颜色列表数据同步
    public final r8.e_2 colorsLiveData = f_2.a(ColorLiveDataInit.INSTANCE);

    /**
     * 获取颜色模型列表
     *
     * @return 颜色模型列表
     */
    public final List<ColorModel> getColors() {
        return colors;
    }

    /**
     * 获取颜色模型列表LIVE
     *
     * @return 颜色模型列表LIVE
     */
    public final u_2<List<ColorModel>> getColorsLiveData() {
        return (u_2) colorsLiveData.getValue();
    }

    /**
     * 设置颜色模型列表
     * <p>
     * 颜色模型列表更新需要同时触发LIVE更新
     *
     * @param colorList 颜色模型列表
     */
    public final void setColors(List<ColorModel> colorList) {
        l_2.f(colorList, "colorList");
        // colorList must not be the list from getColors, because clear would empty it before
        // addAll copies.
        this.colors.clear();
        this.colors.addAll(colorList);
        // Observers get this same list object, which the next setColors call clears and refills in
        // place.
        getColorsLiveData().j(this.colors);
    }

}
