// Runs the compiled scripts in the Rhino shell: host stand-ins first, then the classes in the order
// their globals need (Util defines hsl_to_rgb for Const; Buttons extends with Util's Function.extend).
load("007_gen/example/host.js");
["Util_js_1", "Const_js_1", "ImageManager_js_7", "Buttons_js_4", "Director_js_6"].forEach(function (c) {
  loadClass("org.mozilla.javascript.gen." + c);
});
print("wrapAround(-1,10) = " + Math.wrapAround(-1, 10) + ", clamp(15,0,10) = " + Math.clamp(15, 0, 10) +
      ", dist_2(1,1,9,9,10,10) = " + Math.dist_2(1, 1, 9, 9, 10, 10));
print("Html.bold: " + Html.bold("x"));
print("browser: " + BrowserDetect.browser + " " + BrowserDetect.version + " on " + BrowserDetect.system);
print("hsl_to_rgb([120,100,50]) = " + hsl_to_rgb([120, 100, 50]) + ", rgb_to_hex = " + rgb_to_hex([255, 128, 0]));
print("Location(0,0,10,10).contains(5,5) = " + new Location(0, 0, 10, 10).contains(5, 5));

var im = new ImageManager("img/", new Delegate(null, function (err) { print("images settled; errors: [" + err + "]"); }));
im.add("sand.png"); im.add("missing.png");
im.startRequests();
loadImages(2, 1, /missing/);
var ctx = document.createElement("canvas").getContext("2d");
im.colorize(0, [[255, 0, 0], [0, 0, 255]]);
print("colorized canvas: " + im.patterns[0].width + "x" + im.patterns[0].height + ", first pixel " +
      im.patterns[0].pixels.slice(0, 4));

var bm = new ButtonManager(ctx);
var menu = bm.addTextGroup("menu", ButtonGroup.MODE_NORMAL, 4);
menu.addButton("Play", "#fff", new Delegate(null, function () { print("Play clicked"); }));
menu.cascade(200);
bm.draw();
bm.mouseMove(menu.buttons[0].x + 5, menu.buttons[0].y + 5);
bm.mouseDown(); bm.mouseUp();

var vis = { state: { config: { cpu: 1 }, options: { loop: false, debug: false, profile: false }, time: 10, fade: 1 },
            frames: 0, draw: function () { this.frames++; } };
var director = new Director(vis);
director.duration = 5;
director.fixedFpt = 10;   // time from the frame count: 10 frames a tick
director.gotoTick(2);
print("director at tick " + director.time + ", playing: " + director.playing());
director.play();
runTimers(100);
print("director played to tick " + director.time + ", playing: " + director.playing() + ", frames drawn: " + vis.frames);
