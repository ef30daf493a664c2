/*
 * Builds a list of audio files from messaging-app storage and opens the tapped entry in an
 * external player. The "TAG" argument picks the source. For "w", a media-store query supplies
 * content-URI models, and two storage folders supply file paths. For "tel", only one folder's file
 * paths are listed. The models and paths feed a single list adapter. The click listener resolves a
 * row against the model list first and falls back to the path list.
 */
package com.galderex.hide.fragments;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.adapters.GridAudioListAdapter;
import com.galderex.hide.dto.GalleryImageModel;
import com.galderex.hide.utils.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioGalleryFragment extends Fragment {


    /**
     * Source selector read from the fragment arguments; onCreateView compares it with "w" or
     * "tel".
     */
    private String tag;
    /**
     * File paths collected by addFilePathToList and then reordered; it is recreated on each
     * onCreateView.
     */
    private ArrayList<String> paths;
    private List<GalleryImageModel> galleryAudioModels = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_audio_gallery, container, false);

        ListView listView = view.findViewById(R.id.listview);
        TextView noItemView = view.findViewById(R.id.no_gallery_item);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Uri audioUri;
                // A position below the model list's size is resolved as a model; any other
                // position is looked up in paths at the same index.
                if (galleryAudioModels != null && galleryAudioModels.size() > position) {
                    // Entries flagged isForAd have no audio to open, so the tap is ignored.
                    if (galleryAudioModels.get(position).isForAd)

                        return;
                    else
                        audioUri = Uri.parse(galleryAudioModels.get(position).thumbUrl);
                } else {
                    // Path entries equal to "add_view" are likewise ignored.
                    if (paths.get(position).equals("add_view"))
                        return;
                    else {
                        audioUri = Utilities.getUriWithProvider(getContext(), paths.get(position));
                    }
                }

                Intent audioIntent = new Intent();
                // Grants the receiving app read access to the content or provider URI, since that
                // URI belongs to this app's or the media store's authority.
                audioIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                audioIntent.setDataAndType(audioUri, "audio/*");
                audioIntent.setAction(Intent.ACTION_VIEW);
                startActivity(audioIntent);

            }
        });

        Bundle b = getArguments();
        if (b != null)
            tag = b.getString("TAG");

        paths = new ArrayList<>();
        String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

        // The "w" case fills both the model list and paths; the "tel" case fills only paths.
        switch (tag) {
            case "w": {
                Cursor audios = null;
                try {
                    Uri collection;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                        collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else
                        collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                    audios = SpyChatApplication.applicationInstance().getContentResolver().query(collection,
                            new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME}, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");

                    // getColumnIndexOrThrow throws if a column is absent, and the catch below then
                    // leaves the model list as built so far.
                    int idColumn = audios.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                    int dataIndex = audios.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                    int nameColumn = audios.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);

                    // Rows arrive newest first (DATE_ADDED DESC), and the loop stops after 600
                    // models or at the end of the cursor.
                    while (audios.moveToNext() && galleryAudioModels.size() < 600) {

                        String path = audios.getString(dataIndex);

                        // Only rows whose file path contains the package string are kept, so other
                        // apps' audio is skipped.
                        if (!path.contains("com.whatsapp"))
                            continue;


                        long audioId = audios.getLong(idColumn);
                        Uri contentUri = ContentUris.withAppendedId(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);

                        GalleryImageModel galleryImageModel = new GalleryImageModel();
                        galleryImageModel.id = audioId;
                        // The content URI string is kept as thumbUrl and parsed again when the row
                        // is tapped.
                        galleryImageModel.thumbUrl = contentUri.toString();
                        galleryImageModel.videoName = audios.getString(nameColumn);
                        galleryImageModel.type = "uri";

                        galleryAudioModels.add(galleryImageModel);
                    }

                    galleryAudioModels = Utilities.updatesGalleryImagesWithAds(galleryAudioModels);
                } catch (Exception e){

                } finally {
                    // Runs on success and on exception, so the cursor is always closed.
                    if (audios != null)
                        audios.close();
                }
                try {

                    File folder = new File(storageRoot + "/WhatsApp/Media/WhatsApp Audio/");
                    // listFiles returns null when the folder is missing or unreadable, and that is
                    // how "nothing found" is detected below.
                    File[] listFile = folder.listFiles();
                    if (listFile != null)
                        addFilePathToList(listFile);

                    File businessFolder = new File(storageRoot + "/WhatsApp Business/Media/WhatsApp Business Voice Notes/");
                    File[] businessListFile = businessFolder.listFiles();

                    if (businessListFile != null) {
                        // Files in this folder sit one level down in subfolders, so each child is
                        // listed. A child that is a plain file gives null and is skipped.
                        for (File file : businessListFile) {
                            File[] fileList = file.listFiles();
                            if (fileList != null)
                                addFilePathToList(fileList);
                        }
                    }

                    // The empty-state text shows only when neither folder could be listed and the
                    // query found no models. The method then returns without setting an adapter.
                    if (listFile == null && businessListFile == null) {
                        if (galleryAudioModels == null || galleryAudioModels.size() <= 0) {
                            noItemView.setVisibility(View.VISIBLE);
                            return view;
                        }
                    }

                    // The folders' files were added above.
                    if (listFile != null) {
                        // Reversal and ad insertion happen only when the first folder was listed.
                        // Paths from the second folder alone keep their listing order.
                        Collections.reverse(paths);
                        paths = new ArrayList<>(Utilities.updatesPathWithAds(paths));
                    }
                    // Both lists go to the adapter, whose row order must match the index rules
                    // used in the click listener.
                    GridAudioListAdapter gridAdapter = new GridAudioListAdapter(getActivity(), paths, galleryAudioModels);
                    listView.setAdapter(gridAdapter);
                } catch (Exception e) {
                }

                break;
            }


            case "tel": {
                try {
                    File folder = new File(storageRoot + "/Telegram/Telegram Audio/");
                    File[] listFile = folder.listFiles();
                    if (listFile != null)
                        addFilePathToList(listFile);

                    // An existing but empty folder still gets an adapter with an empty list. The
                    // empty-state text appears only when listing fails.
                    if (listFile != null) {

                        Collections.reverse(paths);
                        paths = new ArrayList<>(Utilities.updatesPathWithAds(paths));
                        GridAudioListAdapter gridAdapter = new GridAudioListAdapter(getActivity(), paths);
                        listView.setAdapter(gridAdapter);
                    } else
                        noItemView.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                }
                break;
            }

        }

        return view;
    }

    private void addFilePathToList(File[] listFile) {

        for (File file : listFile) {
            String path = file.getPath();
            // The test runs on the whole lowercased path, so any segment containing "sent"
            // excludes the file. For example, ".../Sent/a.opus" is skipped, and so is a file under
            // a folder named "Consent".
            if (path.toLowerCase().contains("sent") || path.toLowerCase().contains(".nomedia"))
                continue;
            paths.add(path);
        }
    }
}
