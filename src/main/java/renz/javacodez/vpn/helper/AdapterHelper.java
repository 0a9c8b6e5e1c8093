/*
 * Builds the rows for two pickers: one of server entries held as JSON objects and one of network
 * names held as plain strings. In each adapter, the selected view and the drop-down rows both go
 * through that adapter's own MyView. MyView inflates a new row on every call, writes the item's
 * text into a TextView, then picks an icon by searching that text for known substrings in a fixed
 * order, where the first match wins. Server rows read the "SubName" and "Name" keys and map the
 * name to a flag drawable. Network rows match carrier words case-sensitively. The two adapters
 * share no state, and each reads only the list passed to its constructor.
 */
package renz.javacodez.vpn.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import nxt.lvl.vpn.R;

import org.json.JSONObject;

/**
 * Serves only as a container for the two static nested adapters and declares no fields or methods
 * of its own, so each adapter can be created without an enclosing instance.
 */
public class AdapterHelper {
	
	/**
	 * Adapter over JSON server entries. Each entry is expected to carry "SubName" and "Name" keys
	 * that getString can read, and the row's label and flag icon are both derived from them.
	 */
	public static class ServerAdapter extends ArrayAdapter<JSONObject> {

		/**
		 * The list is the adapter's backing data, and row positions follow its order.
		 */
		public ServerAdapter(Context context,  List<JSONObject> objects) {
			// The layout id is handed to the base class as its default row resource, but both view
			// overrides below bypass the base row building and inflate server_item themselves in
			// MyView.
			super(context , R.layout.server_item, objects);
		}

		/**
		 * Returns the list element at pos unchanged.
		 */
		@Override
		public JSONObject getItem(int pos) {
			return super.getItem(pos);
		}

		/**
		 * Routes drop-down rows through the same builder as the selected view, so a spinner shows
		 * identical label and flag in both places.
		 */
		@Override
		public View getDropDownView(int pos,  View convertView, ViewGroup parent) {
			return MyView(pos, convertView, parent);
		}

		/**
		 * Same delegation as the drop-down case, so a change to MyView affects both views at once.
		 */
		@Override
		public View getView(int pos,  View convertView, ViewGroup parent) {
			return MyView(pos, convertView, parent);
		}

		/**
		 * Builds one server row. convertView is never reused, so every call inflates and fills a
		 * new view. The row is returned even when reading the JSON fails part way, in which case
		 * it keeps whatever was set before the failure.
		 */
		public View MyView(int pos,  View convertView, ViewGroup parent) {
			// Passing parent lets the layout's root resolve its layout params against it. Passing
			// false leaves the adapter view to attach the returned row itself.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.server_item,parent,false);
			// Fetched outside the try, so an exception thrown here is not caught by the handler
			// below.
			final JSONObject item = getItem(pos);
			// Any Exception inside this block is swallowed, and the row is still returned by the
			// return after the block. If "SubName" or "Name" is missing, getString throws on the
			// label line before anything is set, so the row shows server_item's default text and
			// image.
			try {
				// Only digits at the very end of "Name" are stripped, and whitespace before them
				// stays. For example, SubName "Premium" with Name "Japan 12" gives "Premium, Japan
				// " with a trailing space, while "Tokyo 2 East" keeps its digit.
				String label = item.getString("SubName") + ", " + item.getString("Name").replaceAll("\\d+$","");
				// Both ids must exist in server_item. If a lookup returns null, the call on it
				// throws and the catch above swallows it, leaving the row partly filled.
				TextView tv = view.findViewById(R.id.server_item_text);
				ImageView img = view.findViewById(R.id.server_item_icon);
				tv.setText(label);
				
				// The name is lowercased with the root locale, so every pattern in the chain below
				// must be written in lowercase, and a capital I matches on any device language. This
				// matching uses the raw "Name", so the trailing digits removed from the label do not
				// matter here. The match is by substring, not whole word, and the first branch that
				// matches wins. A name that holds a longer phrase must therefore be caught by a branch
				// placed before any shorter pattern that the phrase contains. For example, "united
				// states" and "united kingdom" are tested ahead of "usa" and "uk", and "nigeria"
				// ahead of "niger". The later branches pass plain resource integers rather than R
				// constants; res/values/public.xml pins those ids to their drawables. A name that
				// matches no branch gets the ic_server_unknown icon. That fallback is reached only
				// when both getString calls succeed.
				final String name = item.getString("Name").toLowerCase(Locale.ROOT);
				// Beyond the cases already noted, the same longest-first ordering appears in
				// several places. "somalia" comes before "mali", "south sudan" before "sudan",
				// "dominican republic" before "dominica", and "american samoa" before "samoa".
				// "guinea-bissau", "equatorial guinea" and "papua new guinea" all come before
				// "guinea", and "congo, democratic republic of the" comes before "congo". As a
				// trace, "Somalia 3" lowercases to "somalia 3", passes every earlier pattern, and
				// stops at "somalia" before "mali" is reached. "romania" is tested well ahead of
				// "oman", so a Romanian name never falls into Oman's branch. A new pattern must go
				// above every shorter pattern it contains.
				if (name.contains("singapore")) setIcon(img, R.drawable.sg); //singapore
				else if(name.contains("united states minor outlying islands")) setIcon(img, 2130837955);
				else if (name.contains("united states")) setIcon(img, R.drawable.us); //usa
				else if (name.contains("usa")) setIcon(img, R.drawable.us);
				else if (name.contains("united kingdom")) setIcon(img, R.drawable.uk); //uk
				else if(name.contains("ukraine")) setIcon(img, 2130837953);
				else if(name.contains("virgin islands uk")) setIcon(img, 2130837961);
				else if (name.contains("uk")) setIcon(img, R.drawable.uk);
				else if (name.contains("netherland")) setIcon(img, R.drawable.nl);//netherlands 
				else if (name.contains("germany")) setIcon(img, R.drawable.de); //germany
				else if(name.contains("british indian ocean territory")) setIcon(img, 2130837841);
				else if (name.contains("india")) setIcon(img, R.drawable.in); //india
				else if (name.contains("philippines")) setIcon(img, R.drawable.ph); //philippines
				else if (name.contains("canada")) setIcon(img, R.drawable.ca);
				else if (name.contains("korea")) setIcon(img, R.drawable.kr);
				else if (name.contains("japan")) setIcon(img, R.drawable.jp);
				else if (name.contains("france")) setIcon(img, R.drawable.fr);
				else if (name.contains("mexico")) setIcon(img, R.drawable.mx);
				else if (name.contains("portugal")) setIcon(img, R.drawable.pt);
				else if (name.contains("australia")) setIcon(img, R.drawable.au);
				else if(name.contains("taiwan, province of china")) setIcon(img, 2130837951);
				else if (name.contains("china")) setIcon(img, R.drawable.cn);
				else if (name.contains("italy")) setIcon(img, R.drawable.it);
				else if (name.contains("sweden")) setIcon(img, R.drawable.se);
				else if (name.contains("romania")) setIcon(img, R.drawable.ro);
				else if (name.contains("switzerland")) setIcon(img, R.drawable.ch);
				else if (name.contains("iceland")) setIcon(img, R.drawable.is);
				else if (name.contains("malaysia")) setIcon(img, R.drawable.my);
				else if (name.contains("spain")) setIcon(img, R.drawable.es);
				else if (name.contains("san francisco")) setIcon(img, R.drawable.sf);
				else if (name.contains("new york")) setIcon(img, R.drawable.ny);
				else if(name.contains("poland")) setIcon(img, 2130837738);
				else if(name.contains("austria")) setIcon(img, 2130837745);
				else if(name.contains("denmark")) setIcon(img, 2130837746);
				else if(name.contains("ireland")) setIcon(img, 2130837747);
				else if(name.contains("andorra")) setIcon(img, 2130837750);
				else if(name.contains("united arab emirates")) setIcon(img, 2130837751);
				else if(name.contains("uae")) setIcon(img, 2130837751);
				else if(name.contains("afghanistan")) setIcon(img, 2130837752);
				else if(name.contains("antigua and barbuda")) setIcon(img, 2130837753);
				else if(name.contains("anguilla")) setIcon(img, 2130837754);
				else if(name.contains("albania")) setIcon(img, 2130837755);
				else if(name.contains("armenia")) setIcon(img, 2130837756);
				else if(name.contains("angola")) setIcon(img, 2130837757);
				else if(name.contains("argentina")) setIcon(img, 2130837758);
				else if(name.contains("american samoa")) setIcon(img, 2130837759);
				else if(name.contains("aruba")) setIcon(img, 2130837760);
				else if(name.contains("åland islands")) setIcon(img, 2130837761);
				else if(name.contains("azerbaijan")) setIcon(img, 2130837762);
				else if(name.contains("bosnia and herzegovina")) setIcon(img, 2130837763);
				else if(name.contains("barbados")) setIcon(img, 2130837764);
				else if(name.contains("bangladesh")) setIcon(img, 2130837765);
				else if(name.contains("belgium")) setIcon(img, 2130837766);
				else if(name.contains("burkina faso")) setIcon(img, 2130837767);
				else if(name.contains("bulgaria")) setIcon(img, 2130837768);
				else if(name.contains("bahrain")) setIcon(img, 2130837769);
				else if(name.contains("burundi")) setIcon(img, 2130837770);
				else if(name.contains("benin")) setIcon(img, 2130837771);
				else if(name.contains("saint barthélemy")) setIcon(img, 2130837772);
				else if(name.contains("bermuda")) setIcon(img, 2130837773);
				else if(name.contains("brunei darussalam")) setIcon(img, 2130837774);
				else if(name.contains("bolivia")) setIcon(img, 2130837775);
				else if(name.contains("brazil")) setIcon(img, 2130837776);
				else if(name.contains("bahamas")) setIcon(img, 2130837777);
				else if(name.contains("bhutan")) setIcon(img, 2130837778);
				else if(name.contains("bouvet island")) setIcon(img, 2130837779);
				else if(name.contains("botswana")) setIcon(img, 2130837780);
				else if(name.contains("belarus")) setIcon(img, 2130837781);
				else if(name.contains("belize")) setIcon(img, 2130837782);
				else if(name.contains("cocos islands")) setIcon(img, 2130837783);
				else if(name.contains("congo, democratic republic of the")) setIcon(img, 2130837784);
				else if(name.contains("central african republic")) setIcon(img, 2130837785);
				else if(name.contains("congo")) setIcon(img, 2130837786);
				else if(name.contains("côte d'ivoire")) setIcon(img, 2130837787);
				else if(name.contains("cook islands")) setIcon(img, 2130837788);
				else if(name.contains("chile")) setIcon(img, 2130837789);
				else if(name.contains("cameroon")) setIcon(img, 2130837790);
				else if(name.contains("colombia")) setIcon(img, 2130837791);
				else if(name.contains("costa rica")) setIcon(img, 2130837792);
				else if(name.contains("cuba")) setIcon(img, 2130837793);
				else if(name.contains("cabo verde")) setIcon(img, 2130837794);
				else if(name.contains("curaçao")) setIcon(img, 2130837795);
				else if(name.contains("christmas island")) setIcon(img, 2130837796);
				else if(name.contains("cyprus")) setIcon(img, 2130837797);
				else if(name.contains("czechia")) setIcon(img, 2130837798);
				else if(name.contains("djibouti")) setIcon(img, 2130837799);
				else if(name.contains("dominican republic")) setIcon(img, 2130837801);
				else if(name.contains("dominica")) setIcon(img, 2130837800);
				else if(name.contains("algeria")) setIcon(img, 2130837802);
				else if(name.contains("ecuador")) setIcon(img, 2130837803);
				else if(name.contains("estonia")) setIcon(img, 2130837804);
				else if(name.contains("egypt")) setIcon(img, 2130837805);
				else if(name.contains("western sahara")) setIcon(img, 2130837806);
				else if(name.contains("eritrea")) setIcon(img, 2130837807);
				else if(name.contains("ethiopia")) setIcon(img, 2130837808);
				else if(name.contains("finland")) setIcon(img, 2130837809);
				else if(name.contains("fiji")) setIcon(img, 2130837810);
				else if(name.contains("falkland islands")) setIcon(img, 2130837811);
				else if(name.contains("micronesia")) setIcon(img, 2130837812);
				else if(name.contains("faroe islands")) setIcon(img, 2130837813);
				else if(name.contains("gabon")) setIcon(img, 2130837814);
				else if(name.contains("grenada")) setIcon(img, 2130837815);
				else if(name.contains("south georgia and the south sandwich islands")) setIcon(img, 2130837827);
				else if(name.contains("georgia")) setIcon(img, 2130837816);
				else if(name.contains("french guiana")) setIcon(img, 2130837817);
				else if(name.contains("guernsey")) setIcon(img, 2130837818);
				else if(name.contains("ghana")) setIcon(img, 2130837819);
				else if(name.contains("gibraltar")) setIcon(img, 2130837820);
				else if(name.contains("greenland")) setIcon(img, 2130837821);
				else if(name.contains("gambia")) setIcon(img, 2130837822);
				else if(name.contains("equatorial guinea")) setIcon(img, 2130837825);
				else if(name.contains("guinea-bissau")) setIcon(img, 2130837830);
				else if(name.contains("papua new guinea")) setIcon(img, 2130837904);
				else if(name.contains("guinea")) setIcon(img, 2130837823);
				else if(name.contains("guadeloupe")) setIcon(img, 2130837824);
				else if(name.contains("greece")) setIcon(img, 2130837826);
				else if(name.contains("guatemala")) setIcon(img, 2130837828);
				else if(name.contains("guam")) setIcon(img, 2130837829);
				else if(name.contains("guyana")) setIcon(img, 2130837831);
				else if(name.contains("hong kong")) setIcon(img, 2130837832);
				else if(name.contains("heard island and mcdonald islands")) setIcon(img, 2130837833);
				else if(name.contains("honduras")) setIcon(img, 2130837834);
				else if(name.contains("croatia")) setIcon(img, 2130837835);
				else if(name.contains("haiti")) setIcon(img, 2130837836);
				else if(name.contains("hungary")) setIcon(img, 2130837837);
				else if(name.contains("indonesia")) setIcon(img, 2130837838);
				else if(name.contains("israel")) setIcon(img, 2130837839);
				else if(name.contains("isle of man")) setIcon(img, 2130837840);
				else if(name.contains("iraq")) setIcon(img, 2130837842);
				else if(name.contains("iran")) setIcon(img, 2130837843);
				else if(name.contains("jersey")) setIcon(img, 2130837844);
				else if(name.contains("jamaica")) setIcon(img, 2130837845);
				else if(name.contains("jordan")) setIcon(img, 2130837846);
				else if(name.contains("kenya")) setIcon(img, 2130837847);
				else if(name.contains("kyrgyzstan")) setIcon(img, 2130837848);
				else if(name.contains("cambodia")) setIcon(img, 2130837849);
				else if(name.contains("kiribati")) setIcon(img, 2130837850);
				else if(name.contains("comoros")) setIcon(img, 2130837851);
				else if(name.contains("saint kitts and nevis")) setIcon(img, 2130837852);
				else if(name.contains("korea")) setIcon(img, 2130837853);
				else if(name.contains("kuwait")) setIcon(img, 2130837854);
				else if(name.contains("cayman islands")) setIcon(img, 2130837855);
				else if(name.contains("kazakhstan")) setIcon(img, 2130837856);
				else if(name.contains("lao people's democratic republic")) setIcon(img, 2130837857);
				else if(name.contains("lebanon")) setIcon(img, 2130837858);
				else if(name.contains("saint lucia")) setIcon(img, 2130837859);
				else if(name.contains("liechtenstein")) setIcon(img, 2130837860);
				else if(name.contains("sri lanka")) setIcon(img, 2130837861);
				else if(name.contains("liberia")) setIcon(img, 2130837862);
				else if(name.contains("lesotho")) setIcon(img, 2130837863);
				else if(name.contains("lithuania")) setIcon(img, 2130837864);
				else if(name.contains("luxembourg")) setIcon(img, 2130837865);
				else if(name.contains("latvia")) setIcon(img, 2130837866);
				else if(name.contains("libya")) setIcon(img, 2130837867);
				else if(name.contains("morocco")) setIcon(img, 2130837868);
				else if(name.contains("monaco")) setIcon(img, 2130837869);
				else if(name.contains("moldova, republic of")) setIcon(img, 2130837870);
				else if(name.contains("montenegro")) setIcon(img, 2130837871);
				else if(name.contains("saint martin")) setIcon(img, 2130837872);
				else if(name.contains("madagascar")) setIcon(img, 2130837873);
				else if(name.contains("marshall islands")) setIcon(img, 2130837874);
				else if(name.contains("north macedonia")) setIcon(img, 2130837875);
				else if(name.contains("somalia")) setIcon(img, 2130837929);
				else if(name.contains("mali")) setIcon(img, 2130837876);
				else if(name.contains("myanmar")) setIcon(img, 2130837877);
				else if(name.contains("mongolia")) setIcon(img, 2130837878);
				else if(name.contains("macao")) setIcon(img, 2130837879);
				else if(name.contains("northern mariana islands")) setIcon(img, 2130837880);
				else if(name.contains("martinique")) setIcon(img, 2130837881);
				else if(name.contains("mauritania")) setIcon(img, 2130837882);
				else if(name.contains("montserrat")) setIcon(img, 2130837883);
				else if(name.contains("malta")) setIcon(img, 2130837884);
				else if(name.contains("mauritius")) setIcon(img, 2130837885);
				else if(name.contains("maldives")) setIcon(img, 2130837886);
				else if(name.contains("malawi")) setIcon(img, 2130837887);
				else if(name.contains("mozambique")) setIcon(img, 2130837888);
				else if(name.contains("namibia")) setIcon(img, 2130837889);
				else if(name.contains("new caledonia")) setIcon(img, 2130837890);
				else if(name.contains("nigeria")) setIcon(img, 2130837893);
				else if(name.contains("niger")) setIcon(img, 2130837891);
				else if(name.contains("norfolk island")) setIcon(img, 2130837892);
				else if(name.contains("nicaragua")) setIcon(img, 2130837894);
				else if(name.contains("norway")) setIcon(img, 2130837895);
				else if(name.contains("nepal")) setIcon(img, 2130837896);
				else if(name.contains("nauru")) setIcon(img, 2130837897);
				else if(name.contains("niue")) setIcon(img, 2130837898);
				else if(name.contains("new zealand")) setIcon(img, 2130837899);
				else if(name.contains("oman")) setIcon(img, 2130837900);
				else if(name.contains("panama")) setIcon(img, 2130837901);
				else if(name.contains("peru")) setIcon(img, 2130837902);
				else if(name.contains("french polynesia")) setIcon(img, 2130837903);
				else if(name.contains("pakistan")) setIcon(img, 2130837905);
				else if(name.contains("poland")) setIcon(img, 2130837906);
				else if(name.contains("saint pierre and miquelon")) setIcon(img, 2130837907);
				else if(name.contains("pitcairn")) setIcon(img, 2130837908);
				else if(name.contains("puerto rico")) setIcon(img, 2130837909);
				else if(name.contains("palestine, state of")) setIcon(img, 2130837910);
				else if(name.contains("palau")) setIcon(img, 2130837911);
				else if(name.contains("paraguay")) setIcon(img, 2130837912);
				else if(name.contains("qatar")) setIcon(img, 2130837913);
				else if(name.contains("réunion")) setIcon(img, 2130837914);
				else if(name.contains("serbia")) setIcon(img, 2130837915);
				else if(name.contains("russian federation")) setIcon(img, 2130837916);
				else if(name.contains("rwanda")) setIcon(img, 2130837917);
				else if(name.contains("saudi arabia")) setIcon(img, 2130837918);
				else if(name.contains("solomon islands")) setIcon(img, 2130837919);
				else if(name.contains("seychelles")) setIcon(img, 2130837920);
				else if(name.contains("south sudan")) setIcon(img, 2130837931);
				else if(name.contains("sudan")) setIcon(img, 2130837921);
				else if(name.contains("saint helena, ascension and tristan da cunha")) setIcon(img, 2130837922);
				else if(name.contains("slovenia")) setIcon(img, 2130837923);
				else if(name.contains("svalbard and jan mayen")) setIcon(img, 2130837924);
				else if(name.contains("slovakia")) setIcon(img, 2130837925);
				else if(name.contains("sierra leone")) setIcon(img, 2130837926);
				else if(name.contains("san marino")) setIcon(img, 2130837927);
				else if(name.contains("senegal")) setIcon(img, 2130837928);
				else if(name.contains("suriname")) setIcon(img, 2130837930);
				else if(name.contains("sao tome and principe")) setIcon(img, 2130837932);
				else if(name.contains("el salvador")) setIcon(img, 2130837933);
				else if(name.contains("sint maarten")) setIcon(img, 2130837934);
				else if(name.contains("syrian arab republic")) setIcon(img, 2130837935);
				else if(name.contains("eswatini")) setIcon(img, 2130837936);
				else if(name.contains("turks and caicos islands")) setIcon(img, 2130837937);
				else if(name.contains("chad")) setIcon(img, 2130837938);
				else if(name.contains("french southern territories")) setIcon(img, 2130837939);
				else if(name.contains("togo")) setIcon(img, 2130837940);
				else if(name.contains("thailand")) setIcon(img, 2130837941);
				else if(name.contains("tajikistan")) setIcon(img, 2130837942);
				else if(name.contains("tokelau")) setIcon(img, 2130837943);
				else if(name.contains("timor-leste")) setIcon(img, 2130837944);
				else if(name.contains("turkmenistan")) setIcon(img, 2130837945);
				else if(name.contains("tunisia")) setIcon(img, 2130837946);
				else if(name.contains("tonga")) setIcon(img, 2130837947);
				else if(name.contains("turkey")) setIcon(img, 2130837948);
				else if(name.contains("trinidad and tobago")) setIcon(img, 2130837949);
				else if(name.contains("tuvalu")) setIcon(img, 2130837950);
				else if(name.contains("tanzania, united republic of")) setIcon(img, 2130837952);
				else if(name.contains("uganda")) setIcon(img, 2130837954);
				else if(name.contains("uruguay")) setIcon(img, 2130837956);
				else if(name.contains("uzbekistan")) setIcon(img, 2130837957);
				else if(name.contains("holy see")) setIcon(img, 2130837958);
				else if(name.contains("saint vincent and the grenadines")) setIcon(img, 2130837959);
				else if(name.contains("venezuela")) setIcon(img, 2130837960);
				else if(name.contains("virgin islands us")) setIcon(img, 2130837962);
				else if(name.contains("vietnam")) setIcon(img, 2130837963);
				else if(name.contains("vanuatu")) setIcon(img, 2130837964);
				else if(name.contains("wallis and futuna")) setIcon(img, 2130837965);
				else if(name.contains("samoa")) setIcon(img, 2130837966);
				else if(name.contains("yemen")) setIcon(img, 2130837967);
				else if(name.contains("mayotte")) setIcon(img, 2130837968);
				else if(name.contains("south africa")) setIcon(img, 2130837969);
				else if(name.contains("zambia")) setIcon(img, 2130837970);
				else if(name.contains("zimbabwe")) setIcon(img, 2130837971);
				else setIcon(img, R.drawable.ic_server_unknown);
			} catch (Exception e){}
			
			// Reached whether the try finished or threw. The caller always gets the newly inflated
			// row, never convertView.
			return view;
		}
		
		/**
		 * Every icon choice in the chain funnels through here, so the chain only decides which
		 * drawable id to pass, and this method applies it to the row's ImageView.
		 */
		private void setIcon(ImageView img, int res) {
			// Sets the image from a resource id, replacing whatever image the layout declared for
			// this row.
			img.setImageResource(res);
		}
	}

	/**
	 * Adapter over plain network name strings. The string itself is the row's title, and carrier
	 * words inside it decide the icon.
	 */
	public static class NetworkAdapter extends ArrayAdapter<String> {

		public NetworkAdapter(Context context,  List<String> objects) {
			// As in the server adapter, the base class receives the layout id, but both view
			// overrides build rows through MyView instead.
			super(context , R.layout.network_item, objects);
		}

		/**
		 * Returns the list element at pos unchanged, so positions follow the order of the
		 * constructor's list.
		 */
		@Override
		public String getItem(int pos) {
			return super.getItem(pos);
		}

		/**
		 * Uses the same builder as the selected view, so drop-down rows and the closed spinner
		 * look alike.
		 */
		@Override
		public View getDropDownView(int pos,  View convertView, ViewGroup parent) {
			return MyView(pos, convertView, parent);
		}

		/**
		 * Same delegation as the drop-down case.
		 */
		@Override
		public View getView(int pos,  View convertView, ViewGroup parent) {
			return MyView(pos, convertView, parent);
		}

		/**
		 * Builds one network row, inflating a new view on every call and ignoring convertView.
		 * There is no try here, so a null item or a missing view id throws out of getView and
		 * getDropDownView.
		 */
		public View MyView(int pos,  View convertView, ViewGroup parent) {
			// Inflated against parent without attaching, for the same reason as in the server
			// adapter: the adapter view adds the returned row itself.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.network_item,parent,false);
			// Both ids must exist in network_item for the setText and setIcon calls below to work.
			TextView title = view.findViewById(R.id.network_item_title);
			ImageView img = view.findViewById(R.id.network_item_icon);
			// Items must be non-null, because contains is called on the value after it is shown.
			final String item = getItem(pos);
			// The title shows the full string unchanged. Unlike the server label, no digits or
			// other text are stripped.
			title.setText(item);
			// Matching is a case-sensitive substring test, which is why each carrier is listed in
			// both uppercase and title case. Lowercase or other mixed forms such as "smart" or
			// "gLobe" match nothing. The first match wins, and "GTM" is tested first and maps to
			// the globe icon. As traces, "TNT Promo" fails every globe and smart pattern and stops
			// at "TNT", giving ic_tnt. "SUN SMART" stops at "SMART", because that test precedes
			// "SUN". When nothing matches, setIcon is never called and the ImageView keeps
			// whatever network_item declares.
			if (item.contains("GTM")) setIcon(img,R.drawable.ic_globe);
			else if (item.contains("Globe Switch")) setIcon(img, R.drawable.ic_globe);
			else if (item.contains("Globe")) setIcon(img, R.drawable.ic_globe);
			else if (item.contains("GLOBE")) setIcon(img, R.drawable.ic_globe);
			else if (item.contains("SMART")) setIcon(img,R.drawable.ic_smart);
			else if (item.contains("Smart")) setIcon(img,R.drawable.ic_smart);
			else if (item.contains("TNT")) setIcon(img,R.drawable.ic_tnt);
			else if (item.contains("Tnt")) setIcon(img,R.drawable.ic_tnt);
			else if (item.contains("SUN")) setIcon(img,R.drawable.ic_sun);
			else if (item.contains("Sun")) setIcon(img,R.drawable.ic_sun);
			
			// Returned in every case, including when no carrier pattern matched.
			return view;
		}

		/**
		 * Unlike the server adapter's private helper, this one is public, so code holding the
		 * adapter can also set an icon on a row's ImageView directly.
		 */
		public void setIcon(ImageView img, int res) {
			// Replaces the ImageView's current image with the given drawable resource.
			img.setImageResource(res);
		}
	}

}
