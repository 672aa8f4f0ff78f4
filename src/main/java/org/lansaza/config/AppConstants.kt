/*
 * Collects the app's fixed values in one singleton: web and API addresses, timeouts, cache sizes,
 * file and folder names, Intent action and extra strings, broadcast keys, HTTP header names and a
 * set of media app package names. Nested objects group related strings, so callers write paths
 * such as AppConstants.IntentActions.IntentExtras.spaceIdExtra. Everything except theme and
 * musicPackages is a const val, which Kotlin inlines into each use site at compile time, so a
 * module compiled against an older value keeps that value until it is rebuilt. Nothing here holds
 * mutable state or needs calls in any order.
 */
package org.lansaza.config

import org.lansaza.lib.options.Theme

object AppConstants {
    /**
     * Declared with val, not const, because const accepts only primitives and String, and
     * Theme.DARK is a Theme value read when AppConstants is first initialised.
     */
    val theme = Theme.DARK

    /**
     * Each site and service address in this group is a full https string with no trailing slash,
     * so callers that add a path must supply the separating slash themselves.
     */
    const val privacyUrl: String = "https://app-site.example/privacy"

    const val appsUrl: String = "https://apps.app-site.example"

    /**
     * apiUrl and apiHostUrl currently hold the same string, but they are separate constants, so
     * editing one leaves the other unchanged.
     */
    const val apiUrl: String = "https://api.app-site.example"

    const val batteryUrl: String = "https://app-site.example/battery"

    const val apiHostUrl: String = "https://api.app-site.example"

    const val appName = "Kustom"

    /**
     * Plain Int constants; nothing in this object checks defaultSpan against maxColumns, so
     * keeping the default within the maximum is left to whoever edits them.
     */
    const val defaultSpan: Int = 4

    const val maxColumns: Int = 5

    /**
     * Five seconds, written in milliseconds as a Long so it can be passed straight to APIs that
     * take Long millisecond timeouts without conversion.
     */
    const val shortTimeoutMs: Long = 5000

    /**
     * Thirty seconds in milliseconds; also Long, matching shortTimeoutMs so both can be used
     * interchangeably where a timeout is expected.
     */
    const val longTimeoutMs: Long = 30000

    const val contentUriFormat: String = "content://%s.content/%s/%d/%s/%d"

    /**
     * Bare names without separators. pngExtension has no leading dot, while previewFileName
     * already includes one, so "preview" + "." + pngExtension rebuilds previewFileName exactly.
     */
    const val infoDirName: String = "info"

    const val pngExtension: String = "png"

    const val previewFileName: String = "preview.png"

    /**
     * Sent as one fixed string, including the final character after the last version token. Any
     * change reaches every caller that uses this constant.
     */
    const val userAgent: String = "Mozilla/5.0 (Linux; Android 10; SM-A205U) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/107.0.5304.141 Mobile Safari/537.36."


    /**
     * A fixed count that does not depend on the device's processor count.
     */
    const val threadCount = 8

    const val previewWidth = 720

    /**
     * The L suffix makes the product a Long, so the constant is typed Long: 50 × 1024 × 1024 =
     * 52,428,800 bytes (50 MiB).
     */
    const val diskCacheBytes = 50L * 1024 * 1024

    /**
     * A relative folder name with no slashes, meant to be resolved under some base directory.
     */
    const val imageCacheDir = "image_cache"

    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes (5 MiB), typed Long like the other byte sizes.
     */
    const val memoryCacheBytes = 5L * 1024 * 1024

    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes (100 MiB), twice diskCacheBytes and twenty times
     * memoryCacheBytes.
     */
    const val maxCacheBytes = 100L * 1024 * 1024

    /**
     * Same value as diskCacheBytes (52,428,800 bytes), but a separate constant, so the two can be
     * changed independently.
     */
    const val downloadCacheBytes = 50L * 1024 * 1024

    /**
     * Bare file names without an extension; any suffix or directory is added where they are used.
     */
    const val loaderMetadataFile = "loader_metadata"

    const val loaderSettingsFile = "loader_settings"

    const val loaderPresetSettingsFile = "loader_preset_settings"

    const val editorSettingsFile = "editor_settings"

    const val fontPickerSettingsFile = "font_picker_settings"

    /**
     * Relative folder names with no separators, like imageCacheDir.
     */
    const val editorDir = "editor"

    const val permissionsDir = "permissions"

    /**
     * listPageSize and maxRecent are both 100 but unrelated constants; changing one does not
     * change the other.
     */
    const val listPageSize = 100

    const val maxRecent = 100

    /**
     * Tree URI for the root of primary shared storage, in the form used by the external storage
     * documents provider.
     */
    private const val primaryStorageUri = "content://com.android.externalstorage.documents/tree/primary"

    /**
     * Starts with the same text as primaryStorageUri, followed by "%3A", the percent-encoded
     * colon, and a folder name. This gives a tree document id of the form "primary:<folder>". The
     * colon must stay encoded here, because the value is a literal URI string and is not built
     * through Uri helpers.
     */
    const val kustomStorageUri = "content://com.android.externalstorage.documents/tree/primary%3AKustom"


    /**
     * Further site addresses, all https and all without a trailing slash, like the group above.
     */
    const val fiveSecsUrl: String = "https://app-site.example/5secs"

    const val siteUrl: String = "https://app-site.example"

    const val remoteMessageUrl: String = "https://app-site.example/remotemsg"

    const val supportUrl: String = "https://app-site.example/support"

    const val redditUrl: String = "https://reddit.com/r/widgetapp"

    const val forumUrl: String = "https://forum.app-site.example"

    const val translateUrl: String = "https://app-site.example/translate"

    const val debugUrl: String = "https://app-site.example/debug"

    @JvmStatic
    val musicPackages: Set<String> = setOf(
        "adoniamusic.adoniashop.ch.adoniamusic",
        "air.com.musycom.PlayRockPopBass1",
        "ak.alizandro.smartaudiobookplayer",
        "another.music.player",
        "apk.innody.music",
        "audio.mp3.free.music.player",
        "biz.bookdesign.librivox.pro",
        "bluetunes.musicplayer.videofreemusic",
        "br.com.fabiano.developer.playyourmusic",
        "br.com.rodrigokolb.realbass",
        "br.com.rodrigokolb.thedrumfree",
        "ch.rondo.songbookapp",
        "co.sybel.android",
        "com.Lutalica.StudyAmbience",
        "com.MyIndieApp.Free80sRadio",
        "com.MyIndieApp.FreeOldiesRadio",
        "com.MyIndieApp.FreeRelaxRadio",
        "com.MyIndieApp.FreeTechnoRadio",
        "com.a4tune",
        "com.acmeandroid.listen",
        "com.actual.mobidic",
        "com.agminstruments.drumpadmachine",
        "com.alexso.internetradio.p",
        "com.algoriddim.djay",
        "com.allaboutradio.deutscheradio",
        "com.allaboutradio.radiouk",
        "com.allsongs.Capital.Bra.wiliansandro",
        "com.allsongs.XXXTentacion.wiliansandro",
        "com.amapps.media.music",
        "com.amazon.mp3",
        "com.amp.android",
        "com.android.DroidLivePlayer",
        "com.andrwq.recorder",
        "com.andymstone.metronome",
        "com.anghami",
        "com.angrygoat.android.squeezectrl",
        "com.app.studio.mp3player",
        "com.appbott.music.player",
        "com.appgeneration.itunerfree",
        "com.appgeneration.itunerpro",
        "com.apple.android.music",
        "com.appmind.radios.ch",
        "com.appmind.radios.co",
        "com.appmind.radios.mx",
        "com.arobasmusic.guitarpro",
        "com.atomic.apps.ringtone.cutter",
        "com.atpc",
        "com.audioRec",
        "com.audioRec.pro2",
        "com.audioaddict.di",
        "com.audioaddict.jr",
        "com.audioaddict.rr",
        "com.aurora.music",
        "com.baglamatuner",
        "com.bandcamp.android",
        "com.beatstars.mobile",
        "com.bitcount.cleartune",
        "com.biyotek.sulan.eno",
        "com.bose.monet",
        "com.bteam.app.mixmusic",
        "com.bti.myPiano",
        "com.bubblesoft.android.bubbleupnp.unlocker",
        "com.cahitcercioglu.RADYO",
        "com.chebdev.drumpadsguru",
        "com.chebdev.dubstepdrumpadsguru",
        "com.chebdev.hiphopdrumpadsguru",
        "com.chebdev.hiphopproducerpads",
        "com.chordbot",
        "com.chordmill",
        "com.classicalmusic.bestclassicalsongs",
        "com.coca_cola.cokestudiopk",
        "com.cocoradio.country.ru",
        "com.convertaudio.mp3cutter.ringtone",
        "com.converter.mp3player.videotomp3",
        "com.dep.absoluteguitar",
        "com.devdnua.equalizer",
        "com.devdnua.equalizer.free",
        "com.dgut.top100",
        "com.disco.music80s",
        "com.djit.equalizerplusforandroidpro",
        "com.dnm.heos.phone",
        "com.doubleTwist.androidPlayerPro",
        "com.doubleTwist.androidPlayerProKey",
        "com.doubleTwist.cloudPlayer",
        "com.dreamstudio.rainsounds",
        "com.droid.developer.free.music.online",
        "com.edjing.edjingdjturntable",
        "com.elinext.parrotaudiosuite.activity",
        "com.entermedia.mobile.karaoke",
        "com.equalizerpro.extrasound",
        "com.eumlab.android.prometronome",
        "com.extreamsd.aemobiledemo",
        "com.extreamsd.usbaudioplayerpro",
        "com.famousbluemedia.piano",
        "com.famousbluemedia.yokee",
        "com.fantasy.MP3Quran",
        "com.fbenslim.radiosfrance",
        "com.fdik.radiometal",
        "com.fender.play",
        "com.fender.tuner",
        "com.finestandroid.guitartabs",
        "com.first75.voicerecorder2",
        "com.folderplayer",
        "com.foobar2000.foobar2000",
        "com.fragileheart.musicplayer",
        "com.fragileheart.recorder",
        "com.freemusicringtones.bestringtones",
        "com.frisky.radio.v2",
        "com.frontier_silicon.fsirc.dok2",
        "com.frozenape.tempo",
        "com.frozenape.tempolite",
        "com.fundevs.app.mediaconverter",
        "com.funnyapplab.videoplayer",
        "com.galaxymusic.musicplayer.mp3player",
        "com.gamestar.perfectpiano",
        "com.gamestar.pianoperfect",
        "com.gismart.drum.pads.machine",
        "com.gismart.guitar.tuner",
        "com.google.android.apps.podcasts",
        "com.google.android.apps.youtube.music",
        "com.google.android.music",
        "com.greek.radios",
        "com.greencopper.android.greenfield",
        "com.grizzlynt.schlagerradio",
        "com.grs.birdsrts",
        "com.gruparmf.rmffm",
        "com.h20soft.videotomp3",
        "com.hebesteam.radio.uk",
        "com.helge.kpopyoutube",
        "com.hiqrecorder.free",
        "com.hiqrecorder.full",
        "com.hpv.audiorecorder",
        "com.hv.replaio",
        "com.idagio.app",
        "com.ilv.vradio",
        "com.imageline.FLM",
        "com.imagine.djmediaplayer",
        "com.inverseai.noice_reducer",
        "com.isotube.musicandvideopro",
        "com.jaybirdsport.audio",
        "com.jazarimusic.voloco",
        "com.jee.music",
        "com.jetappfactory.jetaudioplus",
        "com.jio.media.jiobeats",
        "com.jiubang.go.music",
        "com.joytunes.simplypiano",
        "com.jrinnovation.proguitartuner",
        "com.jriver.mediacenter",
        "com.jukebox.music.player",
        "com.justinguitar.guitarnotetrainer",
        "com.kabouzeid.gramophone",
        "com.kodarkooperativet.blackplayerex",
        "com.komspek.battleme",
        "com.lambdasistemas.radiocutapp",
        "com.leasoft.ssmp3",
        "com.lilidian.soundpop",
        "com.live.radio.pop.music.fm.free",
        "com.lma.mp3editor",
        "com.logitech.ue.ueminiboom",
        "com.logitech.ueboom",
        "com.logitech.ueroll",
        "com.love.seattle.mp3.music.player",
        "com.magix.android.mmjam",
        "com.martianstorm.temposlowmo",
        "com.massimobiolcati.irealb",
        "com.mattfeury.saucillator.android",
        "com.maxmpz.audioplayer",
        "com.maxmpz.audioplayer.unlock",
        "com.maxxt.chilloutradio",
        "com.mecatronium.mezquite",
        "com.media.bestrecorder.audiorecorder",
        "com.media.bestrecorder.audiorecorderpro",
        "com.media.music.mp3.musicplayer",
        "com.media.star.mp3.download",
        "com.melodis.midomiMusicIdentifier",
        "com.melodis.midomiMusicIdentifier.freemium",
        "com.minyue.chinapopsongs",
        "com.miui.player",
        "com.mixvibes.crossdjapp",
        "com.mixvibes.crossdjfree",
        "com.mixvibes.remixlive",
        "com.mjc.mediaplayer",
        "com.mortisapps.trayvolume",
        "com.mp3.music.player.invenio",
        "com.muftimenk.podcast",
        "com.musescore.playerlite",
        "com.music.bgplayer",
        "com.music.hero.music.player.mp3.free",
        "com.music.mp3player.musicplayer",
        "com.music.musicplayer.equalizer",
        "com.music.smallplayer",
        "com.music.streamer.musistream.freemusic",
        "com.music.video.editor.mp3.musicplayer",
        "com.music_video.volume.booster",
        "com.musicdetectorapp",
        "com.musicnetwork.rockalpalo",
        "com.musicnotes.xamarin.android.smv",
        "com.musicplayer.audioplayer.playermusic",
        "com.musicplayer.galaxymusicplayer",
        "com.musicplayer.mp3player.bestmusicplayer",
        "com.musicplayer.mp3player.foldermusicplayer",
        "com.musicplayer.musicana",
        "com.musicplayer.playermusic",
        "com.musicplayer.videomusic.freemusic",
        "com.musicstreaming.freemusic",
        "com.musicworld.app.musicdownloader",
        "com.musicyou.downloadall.musicdownloader",
        "com.musixmatch.android.lyrify",
        "com.muslimcentralaudio",
        "com.muzikinc.songs.luckydube",
        "com.mwm.sampler",
        "com.n7mobile.nplayer",
        "com.netigen.metronomedemo",
        "com.neuratron.notateme",
        "com.neuratron.notatemenow",
        "com.neutroncode.mp",
        "com.new.hits.topfrance",
        "com.ninexgen.toeictest",
        "com.ntrack.studio.demo",
        "com.oimvo.discdj",
        "com.onkyo.jp.musicplayer",
        "com.opalastudios.superlaunchpad",
        "com.orangebikelabs.orangesqueeze",
        "com.pandora.android",
        "com.parrot.zik2",
        "com.piano.colorful.pink.simulator.kid",
        "com.planeth.rhythm",
        "com.player.editor.musiceditor",
        "com.purehub.mp3player",
        "com.qobuz.music",
        "com.qqqqqq.tubeplay",
        "com.radiofrance.radio.fip.android",
        "com.radiolight.turquie",
        "com.radiosonline.christianradiofm",
        "com.ranat.hatif2018",
        "com.raumfeld.android.controller",
        "com.recisio.kfandroid",
        "com.recorder.music.mp3.musicplayer",
        "com.recorder.music.mp3.musicplayer.pro",
        "com.recorder.music.voicerecorder",
        "com.red.stream",
        "com.reverbnation.discover",
        "com.rhapsody",
        "com.rhapsody.napster",
        "com.rhmsoft.omnia",
        "com.ringtonemakerpro.android",
        "com.rokaud.audioelementsdemo",
        "com.ronimusic.asd",
        "com.rtrgames.premium",
        "com.rubycell.pianisthd",
        "com.salsa4fun.zampona",
        "com.salsarhythm",
        "com.samsung.android.soundassistant",
        "com.sdcode.etmusicplayer",
        "com.search.music.mp3.musicplayer",
        "com.sec.android.app.music",
        "com.shaiban.audioplayer.mplayer",
        "com.sharefunapp.topringtones2018",
        "com.shazam.android",
        "com.simplecity.amp_pro",
        "com.singlecellsoftware.caustic",
        "com.sky.free.music",
        "com.smule.autorap",
        "com.smule.magicpiano",
        "com.smule.singandroid",
        "com.softdx.mp3ringtone",
        "com.softmedya.streamyoutubeplayer",
        "com.soglacho.tl.audioplayer.edgemusic",
        "com.soglacho.tl.player.edgemusic",
        "com.songkick",
        "com.songler.descargar.musica.gratis",
        "com.songs.music.mp3.musicplayer",
        "com.songsterr",
        "com.sonos.acr",
        "com.soundapps.volumebooster.pro",
        "com.soundcloud.android",
        "com.soundcloud.creators",
        "com.soundcorset.client.android",
        "com.soundtrap.studioapp",
        "com.spotify.music",
        "com.starmakerinteractive.starmaker",
        "com.stingray.galaxie.android",
        "com.streema.simpleradio",
        "com.studio44.drumlooperpro",
        "com.sysoft.voicesoflol",
        "com.tasmanic.radio.fm",
        "com.tbig.playerpro",
        "com.tbig.playerpro.pposkins.ppoblue",
        "com.tbig.playerpro.pposkins.ppopink",
        "com.tbig.playerpro.pposkins.ppored",
        "com.tbig.playerpro.skins.cloudy",
        "com.tbig.playerpro.skins.cloudygreen",
        "com.tbig.playerpro.skins.cloudypink",
        "com.tbig.playerpro.skins.cloudyred",
        "com.tbig.playerpro.soundpack",
        "com.tbig.playerprotrial",
        "com.teq.guitarjam",
        "com.th.ringtone.maker.pro",
        "com.thiiird.fang",
        "com.thisisaim.swissclassic",
        "com.thisisaim.swisspop",
        "com.thisisglobal.player.classic",
        "com.threecats.sambaplayer",
        "com.threeheads.tuny.music.player.youtube",
        "com.topmobileringtones.oldphoneringtonefree",
        "com.ukuleletabs",
        "com.ukuleletuner",
        "com.ultimateguitar.tabs",
        "com.ushareit.listenit",
        "com.vava.free.music.equalizer.color.theme",
        "com.ventismedia.android.mediamonkey",
        "com.visne.guitartuner",
        "com.vnd.wifi_audio",
        "com.vvf.fmcube",
        "com.whimmusic2018.android",
        "com.wiseschematics.eqfy",
        "com.worldradios.portugal",
        "com.worldradios.suisse",
        "com.wwwee.hhhhhhh",
        "com.xcs.mp3cutter",
        "com.xescoff.playergr",
        "com.yOljfj65rfd.Uzyhglk1z",
        "com.yamaha.av.avcontroller",
        "com.yamaha.npcontroller",
        "com.yunusguven.cukur",
        "com.yy.musicfm.global",
        "com.zabaanapps.soundmaker",
        "com.zelihadl.husoo",
        "com.zerodebug.touchablepro",
        "com.zionhuang.music",
        "com.zkukuylv3.mp3.downloader",
        "com.zubersoft.mobilesheetspro",
        "com.zybnet.metronomefree",
        "cs.example.studiomusic",
        "de.carus.carusmusic",
        "de.humatic.tdf",
        "de.kostenlose.musik.app",
        "de.ph1b.audiobook",
        "de.radio.android",
        "de.radio.android.prime",
        "de.zorillasoft.musicfolderplayer.donate",
        "deezer.android.app",
        "electro.drum.pads",
        "eu.hify.pro",
        "fm.radio.sanity.radiofm",
        "fr.redshift.nostalgie",
        "fr.redshift.nrj",
        "free.app.music.player.songs",
        "free.download.mp3.audio.music",
        "github.daneren2005.dsub",
        "gonemad.gmmp",
        "hai.lior.ukaleletunerfree",
        "iTunes.Sync.Android",
        "iaio.descargar.musica.gratis",
        "igost.music.mp3cutter",
        "io.amuse.android",
        "io.sbaud.wavstudio",
        "it.giccisw.midi",
        "jotakupo.dejavubutton",
        "jp.ne.sakura.ccice.audipo",
        "jp.nokubi.nobapp.atuner.pro",
        "kaydev.recordaudio.voiceapp",
        "kmcilvai.perfectpoet",
        "kr.pe.designerj.airbudspopup",
        "marto.androsdr2",
        "mdmt.sabp",
        "media.adfree.music.mp3player",
        "media.music.musicplayer",
        "mp3.cutter.editor",
        "mp3.cutter.ringtone.maker.trimmer",
        "mp3.music.download.player.music.search",
        "music.bassbooster.equalizer",
        "music.sound.equalizer",
        "musicplayer.musicapps.music.mp3player",
        "my.smartech.mp3quran",
        "net.chordify.chordify",
        "net.justaddmusic.loudly",
        "net.musopia.fourchordsandroidpro",
        "new.bass.boost2019",
        "new.free.music.mp3.download.game.studio",
        "nz.isaacmercer.bigshaq",
        "online.music.app.tube3.free",
        "org.android.TEView",
        "org.oxxxide.exsynth",
        "org.oxxxide.fmsynth",
        "org.oxxxide.vasynth",
        "org.xssembler.chordsplus",
        "pl.netigen.guitarstuner",
        "polis.app.volumcontrol",
        "power.amp.musicplayer.pi.audioplayer",
        "power.musicplayer.bass.booster",
        "radio.radiofmgratisfree",
        "radioenergy.app",
        "radiotime.player",
        "rierie.media.audiorecorder",
        "ru.allyteam.mds",
        "ru.lennycircle.vmusplayer",
        "ru.softinvent.yoradio",
        "slowturk.view",
        "tbstudio.singdownloader.forsmule",
        "tool.music.ringtonemaker",
        "tunein.player",
        "us.music.ellipse",
        "volumio.browser.Volumio",
        "vr.audio.voicerecorder",
        "vr.audio.voicerecorderpro",
        "xsoftstudio.musicplayer",
        "xsoftstudio.musicplayer.pro",

        "com.visionxstudio.wynk",
        "com.thisisglobal.player.heart",
        "it.vfsfitvnm.vimusic"
    )

    /**
     * Holds Intent action strings and, nested inside it, IntentExtras and TouchExtras. Intent
     * actions are compared as exact strings, so renaming a value breaks any sender or filter still
     * using the old text.
     */
    object IntentActions {
        const val actionAppSettings: String = "org.lansaza.APP_SETTINGS"

        const val actionAppSettingsLocation: String = "org.lansaza.APP_SETTINGS_LOCATION"

        const val actionAppSettingsSupport: String = "org.lansaza.APP_SETTINGS_SUPPORT"

        const val actionAppSettingsWeatherProvider: String = "org.lansaza.APP_SETTINGS_WEATHER_PROVIDER"

        const val actionWatchSyncCompleted: String = "org.lansaza.WATCH_SYNC_COMPLETED"

        const val actionPresetEditor: String = "org.lansaza.PRESET_EDITOR"

        const val actionNotificationEditor: String = "org.lansaza.NOTIFICATION_EDITOR"

        const val actionAppPayWall: String = "org.lansaza.APP_PAY_WALL"

        const val actionAppLoader: String = "org.lansaza.APP_LOADER"

        const val actionAppDebug: String = "org.lansaza.APP_DEBUG"

        const val actionAppLoaderSearch: String = "org.lansaza.APP_LOADER_SEARCH"

        const val actionAppLoaderSpaces: String = "org.lansaza.APP_LOADER_SPACES"

        const val actionAddWidget: String = "org.lansaza.ADD_WIDGET"

        const val actionAppChangelog: String = "org.lansaza.APP_CHANGELOG"

        const val actionAppHtmlActivity: String = "org.lansaza.APP_HTML_ACTIVITY"

        const val actionAppOnboarding: String = "org.lansaza.APP_ONBOARDING"

        const val actionDialogBatteryOptimization: String = "org.lansaza.DIALOG_BATTERY_OPTIMIZATION"

        const val actionDialogColorPicker: String = "org.lansaza.DIALOG_COLOR_PICKER"

        const val actionDialogFontPicker: String = "org.lansaza.DIALOG_FONT_PICKER"

        const val actionDialogFlowEditor: String = "org.lansaza.DIALOG_FLOW_EDITOR"

        const val actionDialogPresetExport: String = "org.lansaza.DIALOG_PRESET_EXPORT"

        const val actionDialogWatchClient: String = "org.lansaza.DIALOG_WATCH_CLIENT"

        const val actionDialogStoragePicker = "org.lansaza.DIALOG_STORAGE_PICKER"

        const val actionDialogFormulaEditor = "org.lansaza.DIALOG_FORMULA_EDITOR"

        // These two use the "org.lansaza.wear." prefix, unlike the other actions in this object.
        const val actionInstallCompanion: String = "org.lansaza.wear.INSTALL_COMPANION"

        // Like actionInstallCompanion, this uses the wear sub-prefix. Keep that prefix on both
        // when matching them elsewhere.
        const val actionValidatePreset: String = "org.lansaza.wear.VALIDATE_PRESET"

        // Extra keys come in mixed prefixes ("kustom.extra.", "kustom.loader.extra.",
        // "org.lansaza.extra."). Sender and receiver must use the same exact key, so keep existing
        // strings as they are and do not normalise them.
        object IntentExtras {
            /**
             * Reached as AppConstants.IntentActions.IntentExtras, because this object is nested
             * inside IntentActions rather than sitting beside it.
             */
            const val presetArchiveExtra: String = "kustom.extra.PRESET_ARCHIVE"

            const val presetUriExtra: String = "kustom.extra.PRESET_URI"

            const val activityTitleExtra: String = "kustom.extra.ACTIVITY_TITLE"

            const val loaderPresetExtensionExtra: String = "kustom.loader.extra.PRESET_EXTENSION"

            const val loaderActivityStandaloneExtra: String = "kustom.loader.extra.ACTIVITY_STANDALONE"

            const val editorCallingActionExtra: String = "kustom.editor.CALLING_ACTION"

            const val onboardingSlidesExtra: String = "kustom.onboarding.extra.SLIDES"

            const val spaceIdExtra: String = "kustom.extra.SPACE_ID"

            const val assetFileNameExtra: String = "kustom.extra.ASSET_FILE_NAME"

            const val appPresetSpacesForceShowExtra: String = "kustom.extra.APP_PRESET_SPACES_FORCE_SHOW"

            const val fontPickerSampleTextExtra: String = "kustom.extra.FONT_PICKER_SAMPLE_TEXT"

            /**
             * From here to textExpressionExtra the keys use the "org.lansaza.extra." prefix, while
             * the keys above mostly use "kustom."-based prefixes.
             */
            const val colorPickerColorExtra: String = "org.lansaza.extra.COLOR_PICKER_COLOR"

            const val flowEditorFlowExtra: String = "org.lansaza.extra.FLOW_EDITOR_FLOW"

            const val globalsExtra: String = "org.lansaza.extra.GLOBALS"

            const val colorPickerEnableAlphaExtra: String = "org.lansaza.extra.COLOR_PICKER_ENABLE_ALPHA"

            const val valuePickerResultExtra: String = "org.lansaza.extra.VALUE_PICKER_RESULT"

            const val dialogUserCanCancelExtra: String = "org.lansaza.extra.DIALOG_USER_CAN_CANCEL"

            const val storagePickerSkipIntroExtra: String = "org.lansaza.extra.STORAGE_PICKER_SKIP_INTRO"

            const val moduleIdExtra: String = "org.lansaza.extra.MODULE_ID"

            const val textExpressionExtra: String = "org.lansaza.extra.TEXT_EXPRESSION"

            /**
             * Uses the "kustom.slide." prefix, which differs from every other extra key in this
             * object.
             */
            const val batterySlideExtra: String = "kustom.slide.BATTERY"

            /**
             * Nested one level deeper again, so the full path is
             * AppConstants.IntentActions.IntentExtras.TouchExtras.touchActionExtra.
             */
            object TouchExtras {
                /**
                 * Has no namespace prefix at all, unlike the other extra keys, so it can match any
                 * Bundle key spelled the same way.
                 */
                const val touchActionExtra: String = "TOUCH_ACTION"
            }
        }
    }

    /**
     * Groups strings used with broadcasts. Each nested object pairs one action with related key
     * strings under the "org.lansaza.action." prefix.
     */
    object BroadcastActions {
        object RemoteDataActions {
            /**
             * actionRemoteData is the action; the TYPE, DATA and INDEX strings beside it share its
             * prefix but are separate values and must be matched individually.
             */
            const val actionRemoteData: String = "org.lansaza.action.REMOTE_DATA"

            const val actionRemoteDataType: String = "org.lansaza.action.REMOTE_DATA_TYPE"

            const val actionRemoteDataData: String = "org.lansaza.action.REMOTE_DATA_DATA"

            const val actionRemoteDataIndex: String = "org.lansaza.action.REMOTE_DATA_INDEX"

            /**
             * Unprefixed, so it matches only the exact lowercase string "location".
             */
            const val locationKey: String = "location"
        }

        object SendVarActions {
            /**
             * One action string, plus name and value keys in single and _ARRAY forms. Each of the
             * six strings is distinct, so sender and receiver must agree on which form they use.
             */
            const val actionSendVar: String = "org.lansaza.action.SEND_VAR"

            const val actionExtName: String = "org.lansaza.action.EXT_NAME"

            const val actionVarName: String = "org.lansaza.action.VAR_NAME"

            const val actionVarValue: String = "org.lansaza.action.VAR_VALUE"

            const val actionVarNameArray: String = "org.lansaza.action.VAR_NAME_ARRAY"

            const val actionVarValueArray: String = "org.lansaza.action.VAR_VALUE_ARRAY"
        }
    }

    /**
     * HTTP treats header field names as case-insensitive, so these lowercase names match however a
     * server or client capitalises them.
     */
    object ApiHeaders {
        const val keyHeader: String = "x-kustom-key"

        const val versionCodeHeader: String = "x-kustom-version-code"

        const val versionNameHeader: String = "x-kustom-version-name"
    }

    object NotificationExtras {
        /**
         * Code that still uses this constant compiles, but with a deprecation warning showing this
         * message; the value itself stays available.
         */
        @Deprecated("Use appSpaceId")
        const val notificationIdExtra: String = "org.lansaza.extra.notificationId"
    }

    /**
     * weatherSubscriptionActivity begins with weatherPackage followed by a class name. This is the
     * package and class pair that an explicit ComponentName takes.
     */
    object WeatherConstants {
        const val weatherPackage: String = "org.lansaza.weather"
        const val weatherSubscriptionActivity: String = "org.lansaza.weather.SubscriptionSettingsActivity"

        /**
         * An Int request code. Results are matched to it by equality, so any handler must compare
         * against this same constant.
         */
        const val weatherRequestCode: Int = 120019705
    }

    /**
     * Mixes a deprecated extra key with a web address. videoUrl is a page link, not a Bundle key.
     */
    object WidgetExtras {
        @Deprecated("Use appSpaceId")
        const val widgetIdExtra: String = "org.lansaza.extra.widgetId"

        /**
         * Full https address with no trailing slash, like the top-level site addresses.
         */
        const val videoUrl: String = "https://app-site.example/kwgt/video"
    }

    /**
     * "fonts" and "flows" also appear in DirectoryNames. The constants are separate, so renaming a
     * folder means updating both objects.
     */
    object StoragePaths {
        const val storageDir: String = "storage"

        const val fontsDir: String = "fonts"

        const val flowsDir: String = "flows"

        const val httpDir: String = "http"

        const val webDir: String = "web"
    }

    /**
     * Bare folder names with no separators, to be resolved under a base directory; fontsFolder and
     * flowsFolder repeat values from StoragePaths.
     */
    object DirectoryNames {
        const val fontsFolder: String = "fonts"

        const val iconsFolder: String = "icons"

        const val bitmapsFolder: String = "bitmaps"

        const val flowsFolder: String = "flows"

        const val autosaveFolder: String = "autosave"
    }
}
