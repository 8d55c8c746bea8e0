// Stand-in for the Nativo SDK's section adapter (see net.nativo.sdk.NativoSDK): what a list that
// shows Nativo ads answers to the SDK. Called members only.
package net.nativo.sdk.ntvcore;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.nativo.sdk.ntvadtype.NtvBaseInterface;

public interface NtvSectionAdapter {
    boolean shouldPlaceAdAtIndex(String adProviderUrl, int index);

    void hasbuiltView(View view, NtvBaseInterface ntvBaseInterface, NtvAdData ntvAdData);

    void needsDisplayLandingPage(String adProviderUrl, int sectionId);

    void needsDisplayClickOutURL(String adProviderUrl, String clickOutUrl);

    void onReceiveAd(String adProviderUrl, NtvAdData ntvAdData, Integer sectionId);

    void onFail(String adProviderUrl, Integer sectionId);

    void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int sectionId);

    Class<?> registerLayoutClassForIndex(int adapterPositionIndex, NtvAdData.NtvAdTemplateType ntvAdTemplateType);
}
