package com.sylevia.indoormap.sdk.binary;

import com.sylevia.indoormap.sdk.binary.v2.LineModelInfo;
import com.sylevia.indoormap.sdk.binary.v2.Model;
import com.sylevia.indoormap.sdk.binary.v2.PointModel;
import com.sylevia.indoormap.sdk.binary.v3.ClassInfo;
import com.sylevia.indoormap.sdk.binary.v3.Classfy;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the binary building data. Numbers are big-endian, texts UTF-8 in fixed widths padded with
 * zero bytes, points are OffsetPoints (int x, int y). In order:
 * <ul>
 * <li>Header (20): int format, int data version, int length of the whole data, 8 reserved.</li>
 * <li>BuildingInfo: pid 12, cpid 12, name cn 64, name en 64, bytes default floor, location, pano,
 * routing, building type 8, centre lat and lng (doubles), int floor count, int outline point
 * count; then the outline points.</li>
 * <li>Per floor: int index, name 32, nona 8.</li>
 * <li>Per floor: FloorInfo (source id 32, floor type 8, byte index, ints shop, pub, con and floor
 * part counts); the floor parts (int point count, points); the shops (ShopInfo: feature type 8,
 * name 64, pid 12, cpid 24, logo 12, bytes z index, poi type, region type, amap type 8, int point
 * count, ShopFont ints radius, height, width, angle and anchor point; then the outline points);
 * the pubs, then the cons (type 8, byte to floor, point).</li>
 * <li>Format 2 and up: int line model count, per line cpid 24, name 2, info 128, bytes model index
 * and to floor, int style, centre point, int point count, points; int point model count, per model
 * cpid 24, info 128, bytes model index and to floor, point.</li>
 * <li>Format 3 and up: int category count, per category type 8, name 16, int code count, codes.</li>
 * </ul>
 */
public class IndoorParser {

    /**
     * @throws IllegalArgumentException when the data is cut short or its length does not match
     */
    public static Building parseData(byte[] data) {
        ByteBuffer bb = ByteBuffer.wrap(data);
        try {
            Header header = new Header(bb.getInt(), bb.getInt(), bb.getInt());
            bb.position(Header.HEAD_LENGTH);
            if (header.getLength() != data.length) {
                throw new IllegalArgumentException("length " + header.getLength() + " != " + data.length);
            }
            BuildingInfo info = new BuildingInfo(text(bb, BuildingInfo.PID_LENGTH), text(bb, BuildingInfo.CPID_LENGTH),
                    text(bb, BuildingInfo.NAME_CN_LENGTH), text(bb, BuildingInfo.NAME_EN_LENGTH),
                    bb.get(), bb.get(), bb.get(), bb.get(), text(bb, BuildingInfo.BUILDING_TYPE_LENGTH),
                    new GeoPoint(bb.getDouble(), bb.getDouble()), bb.getInt(), bb.getInt());
            List<OffsetPoint> outline = points(bb, info.getGeoPointsNum());
            List<Integer> indexList = new ArrayList<Integer>();
            List<String> nameList = new ArrayList<String>();
            List<String> nonaList = new ArrayList<String>();
            for (int i = 0; i < info.getFloorNum(); i++) {
                indexList.add(bb.getInt());
                nameList.add(text(bb, Building.FLOOR_NAME_LENGTH));
                nonaList.add(text(bb, Building.FLOOR_NONA_LENGTH));
            }
            List<Floor> floors = new ArrayList<Floor>();
            for (int i = 0; i < info.getFloorNum(); i++) {
                floors.add(floor(bb));
            }
            Model model = header.getFormat() >= 2 ? model(bb) : null;
            Classfy classfy = header.getFormat() >= 3 ? classfy(bb) : null;
            return new Building(header, info, outline, indexList, nameList, nonaList, floors, model, classfy);
        } catch (BufferUnderflowException e) {
            throw new IllegalArgumentException("building data cut short");
        }
    }

    private static Floor floor(ByteBuffer bb) {
        FloorInfo info = new FloorInfo(text(bb, FloorInfo.SOURCE_ID_LENGTH), text(bb, FloorInfo.FLOOR_TYPE_LENGTH),
                bb.get(), bb.getInt(), bb.getInt(), bb.getInt(), bb.getInt());
        List<FloorParts> parts = new ArrayList<FloorParts>();
        for (int i = 0; i < info.getFloorAreaNum(); i++) {
            int n = bb.getInt();
            parts.add(new FloorParts(n, points(bb, n)));
        }
        List<Shop> shops = new ArrayList<Shop>();
        for (int i = 0; i < info.getShopNum(); i++) {
            ShopInfo shop = new ShopInfo();
            shop.setFeatureType(text(bb, ShopInfo.FEATURE_TYPE_LENGTH));
            shop.setName(text(bb, ShopInfo.NAME_LENGTH));
            shop.setPId(text(bb, ShopInfo.PID_LENGTH));
            shop.setCpId(text(bb, ShopInfo.CPID_LENGTH));
            shop.setLogo(text(bb, ShopInfo.LOGO_LENGTH));
            shop.setZIndex(bb.get());
            shop.setPoiType(bb.get());
            shop.setRegionType(bb.get());
            shop.setFeatureAmapType(text(bb, ShopInfo.FEATURE_AMAP_TYPE_LENGTH));
            shop.setGeoPointsNum(bb.getInt());
            shop.setShopFont(new ShopFont(bb.getInt(), bb.getInt(), bb.getInt(), bb.getInt(), point(bb)));
            shops.add(new Shop(shop, points(bb, shop.getGeoPointsNum())));
        }
        return new Floor(info, parts, shops, pubCons(bb, info.getPubNum()), pubCons(bb, info.getConNum()));
    }

    private static List<PubCon> pubCons(ByteBuffer bb, int n) {
        List<PubCon> list = new ArrayList<PubCon>();
        for (int i = 0; i < n; i++) {
            list.add(new PubCon(text(bb, PubCon.TYPE_LENGTH), bb.get(), point(bb)));
        }
        return list;
    }

    private static Model model(ByteBuffer bb) {
        List<LineModelInfo> lines = new ArrayList<LineModelInfo>();
        List<List<OffsetPoint>> linePoints = new ArrayList<List<OffsetPoint>>();
        int n = bb.getInt();
        for (int i = 0; i < n; i++) {
            String cpid = text(bb, LineModelInfo.LINE_CPID_LENGTH);
            String name = text(bb, LineModelInfo.LINE_NAME_LENGTH);
            LineModelInfo line = new LineModelInfo(cpid, text(bb, LineModelInfo.LINE_INFO_LENGTH), name,
                    bb.get(), bb.get(), bb.getInt(), point(bb), bb.getInt());
            lines.add(line);
            linePoints.add(points(bb, line.getLinePointNum()));
        }
        List<PointModel> pointModels = new ArrayList<PointModel>();
        n = bb.getInt();
        for (int i = 0; i < n; i++) {
            pointModels.add(new PointModel(text(bb, PointModel.POINT_CPID_LENGTH),
                    text(bb, PointModel.POINT_INFO_LENGTH), bb.get(), bb.get(), point(bb)));
        }
        return new Model(lines, linePoints, pointModels);
    }

    private static Classfy classfy(ByteBuffer bb) {
        List<ClassInfo> list = new ArrayList<ClassInfo>();
        int n = bb.getInt();
        for (int i = 0; i < n; i++) {
            ClassInfo info = new ClassInfo(text(bb, ClassInfo.CLASSFY_TYPE_LENGTH), text(bb, ClassInfo.CLASSFY_NAME_LENGTH));
            int types = bb.getInt();
            for (int j = 0; j < types; j++) {
                info.AddType(bb.getInt());
            }
            list.add(info);
        }
        return new Classfy(list);
    }

    private static OffsetPoint point(ByteBuffer bb) {
        return new OffsetPoint(bb.getInt(), bb.getInt());
    }

    private static List<OffsetPoint> points(ByteBuffer bb, int n) {
        List<OffsetPoint> list = new ArrayList<OffsetPoint>();
        for (int i = 0; i < n; i++) {
            list.add(point(bb));
        }
        return list;
    }

    private static String text(ByteBuffer bb, int width) {
        byte[] b = new byte[width];
        bb.get(b);
        int len = 0;
        while (len < width && b[len] != 0) {
            len++;
        }
        return new String(b, 0, len, StandardCharsets.UTF_8);
    }
}
